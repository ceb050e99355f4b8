package com.syvavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvavan.musicplayer.util.ThemeColors;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(texts.toString(), texts.containsAll(List.of("Alpha", "Bravo", "Charlie", "Delta")));

        bar.findViewById(bar.getMenuItemId(3)).performClick();
        TestLibrary.waitUntil("albums page", () -> activity.getViewPager().getCurrentItem() == 3
                && TestLibrary.shownTexts(activity.getViewPager()).containsAll(List.of("North", "South", "East")));
    }

    @Test
    public void themeColorsStartAtTheirDefaults() {
        assertEquals(ThemeColors.getThemeColor(), ThemeColors.initialThemeColor);
        assertEquals(ThemeColors.getAccentColor(), ThemeColors.initialAccentColor);
    }
}
