/*
 * Robolectric tests of MainActivity's start-up. They check that the bottom navigation has five
 * tabs, that tab 1 lists the four songs made by TestLibrary.fourSongs(), that tab 3 shows their
 * album names, and that theme colours begin at their initial values. They also check that a
 * recreated activity comes back on the tab that was selected. Lists load after the tap, so each
 * check waits with TestLibrary.waitUntil until the texts appear.
 */
package com.syvavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.syvavan.musicplayer.util.ThemeColors;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startsWithFiveTabsListsSongsAndOpensAlbums() throws Exception {
        TestLibrary.fourSongs();
        MainActivity activity = TestLibrary.start();
        BottomNavigation bar = activity.getBottomNavigation();
        assertEquals(5, bar.getMenuItemCount());

        bar.findViewById(bar.getMenuItemId(1)).performClick();
        TestLibrary.waitUntil("songs listed", () -> TestLibrary.shownTexts(activity.getViewPager()).contains("Charlie"));
        List<String> texts = TestLibrary.shownTexts(activity.getViewPager());
        // The whole shown text is the failure message, so a missing title can be seen in context.
        assertTrue(texts.toString(), texts.containsAll(List.of("Alpha", "Bravo", "Charlie", "Delta")));

        bar.findViewById(bar.getMenuItemId(3)).performClick();
        // Both conditions are needed: the pager must be on page 3, and the album names must be
        // drawn.
        TestLibrary.waitUntil("albums page", () -> activity.getViewPager().getCurrentItem() == 3
                && TestLibrary.shownTexts(activity.getViewPager()).containsAll(List.of("North", "South", "East")));
    }

    @Test
    public void themeColorsStartAtTheirDefaults() {
        assertEquals(ThemeColors.getThemeColor(), ThemeColors.initialThemeColor);
        assertEquals(ThemeColors.getAccentColor(), ThemeColors.initialAccentColor);
    }

    @Test
    public void aRotatedWindowBuildsItsTabsAgainOnTheSameTab() throws Exception {
        TestLibrary.fourSongs();
        // Storage permission is granted before setup, so the activity can list songs without a
        // permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigation bar = controller.get().getBottomNavigation();
        bar.findViewById(bar.getMenuItemId(1)).performClick();
        TestLibrary.settle();
        // As after a rotation: a new activity from the saved state.
        MainActivity activity = controller.recreate().get();
        TestLibrary.waitUntil("songs listed again", () -> activity.getViewPager().getCurrentItem() == 1
                && TestLibrary.shownTexts(activity.getViewPager()).contains("Charlie"));
        // Tapping the same tab on the new activity must also work after the rebuild.
        activity.getBottomNavigation().findViewById(bar.getMenuItemId(1)).performClick();
        TestLibrary.settle();
    }
}
