/*
 * Robolectric tests of the album and artist detail pages and of the three camera buttons that
 * change art, run on a five-song library built before each test. Each test drives the UI as a user
 * would, tapping tabs, rows, menus and popup items. It then reads back what the views,
 * PlaybackService's static queue and the media library show. Frames are paused, so time passes
 * only through settle, waitUntil and panelState, which idle the main looper in 20 or 40 ms steps;
 * waitUntil polls a condition rather than assume a fixed delay.
 */
package com.syvavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.syvavan.musicplayer.fragment.AlbumDetailFragment;
import com.syvavan.musicplayer.fragment.AlbumFragment;
import com.syvavan.musicplayer.fragment.ArtistDetailFragment;
import com.syvavan.musicplayer.fragment.ArtistFragment;
import com.syvavan.musicplayer.fragment.SongsFragment;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The album and artist pages, and the camera buttons that change album and artist art. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {
    /**
     * Started fresh in setUp, after the library is built.
     */
    private MainActivity activity;

    /**
     * Five songs. Album Mix: Echo (Kim), Alpha (Lee), Delta (Ann); artist Kim: Echo (Mix), Bravo
     * (Solo), Charlie (Best). Added in the order Alpha, Charlie, Delta, Bravo, Echo.
     */
    static void library() throws Exception {
        File dir = TestLibrary.musicDir();
        // Each row is file name, title, artist, album and a day offset; the file's modified time
        // is a fixed base plus that many days, giving Alpha 1, Charlie 2, Delta 3, Bravo 4, Echo
        // 5.
        Object[][] songs = {{"e.wav", "Echo", "Kim", "Mix", 5}, {"a.wav", "Alpha", "Lee", "Mix", 1},
                {"d.wav", "Delta", "Ann", "Mix", 3}, {"b.wav", "Bravo", "Kim", "Solo", 4},
                {"c.wav", "Charlie", "Kim", "Best", 2}};
        for (Object[] song : songs)
            TestLibrary.makeSong(dir, (String) song[0], (String) song[1], (String) song[2], (String) song[3], 2000, 1)
                    .setLastModified(1_600_000_000_000L + (int) song[4] * 86_400_000L);
        TestLibrary.fillLibrary(dir);
    }

    @Before
    public void setUp() throws Exception {
        library();
        activity = TestLibrary.start();
        // Frames (and the playing art's endless rotation) then come only as the tests let time
        // pass, so a song does not play to its end while the looper is idled.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void albumPageListsTheAlbumPlaysFromATappedSongAndShuffles() {
        // Tab 3 holds the album grid.
        Fragment page = openFromTab(activity, 3, AlbumFragment.class, "Mix");
        assertTrue(page instanceof AlbumDetailFragment);
        assertTrue(TestLibrary.shownTexts(page.getView()).contains("Album Mix"));
        // Only Mix's three songs, by title ascending until a sort is chosen; Bravo and Charlie
        // belong to other albums.
        assertEquals(List.of("Alpha", "Delta", "Echo"), titles(page));
        // No art has been set for Mix yet.
        assertTrue(isPlaceholder(page.getView().findViewById(R.id.ivAlbumArt)));

        // Tapping Delta queues the whole page in its shown order, starts at Delta and opens the
        // player panel.
        row(list(page), "Delta").performClick();
        assertEquals("Delta", PlaybackService.getCurrentSong().getTitle());
        assertEquals(List.of("Alpha", "Delta", "Echo"), queueTitles());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panelState(activity));

        page.getView().findViewById(R.id.llShufflePlay).performClick();
        // Shuffle keeps the same three songs in some order, so the queue is compared as a set.
        assertEquals(Set.of("Alpha", "Delta", "Echo"), new HashSet<>(queueTitles()));
        assertTrue(PlaybackService.isPlaying());
    }

    @Test
    public void albumPageSortsByTitleArtistAndDateAddedAndSearchesTitles() {
        Fragment page = openFromTab(activity, 3, AlbumFragment.class, "Mix");
        // Artist ascending: Delta (Ann), Echo (Kim), Alpha (Lee); the order buttons then flip it
        // without changing the key.
        sort(page, R.id.sort_by_artist);
        assertEquals(List.of("Delta", "Echo", "Alpha"), titles(page));
        sort(page, R.id.sort_order_desc);
        assertEquals(List.of("Alpha", "Echo", "Delta"), titles(page));
        // Date added keeps the descending order chosen before: Echo (day 5), Delta (3), Alpha (1).
        sort(page, R.id.sort_by_date_added);
        assertEquals(List.of("Echo", "Delta", "Alpha"), titles(page));
        sort(page, R.id.sort_order_asc);
        assertEquals(List.of("Alpha", "Delta", "Echo"), titles(page));
        // Title is chosen while the order is ascending, so descending needs the second tap.
        sort(page, R.id.sort_by_title);
        sort(page, R.id.sort_order_desc);
        assertEquals(List.of("Echo", "Delta", "Alpha"), titles(page));

        // Matching ignores case: Delta and Alpha contain l, Echo does not, and the matches keep
        // the title-descending order.
        search(page, "L");
        assertEquals(List.of("Delta", "Alpha"), titles(page));
        // Closing the search brings all three songs back in the same order.
        page.getView().findViewById(R.id.btn_search_close).performClick();
        settle();
        assertEquals(List.of("Echo", "Delta", "Alpha"), titles(page));
    }

    @Test
    public void artistPageListsTheArtistPlaysFromATappedSongAndShuffles() {
        Fragment page = openFromTab(activity, 2, ArtistFragment.class, "Kim");
        assertTrue(page instanceof ArtistDetailFragment);
        assertTrue(TestLibrary.shownTexts(page.getView()).contains("Artist Kim"));
        // Kim's songs from three albums, by title ascending.
        assertEquals(List.of("Bravo", "Charlie", "Echo"), titles(page));

        row(list(page), "Charlie").performClick();
        assertEquals("Charlie", PlaybackService.getCurrentSong().getTitle());
        assertEquals(List.of("Bravo", "Charlie", "Echo"), queueTitles());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panelState(activity));

        page.getView().findViewById(R.id.llShufflePlay).performClick();
        assertEquals(Set.of("Bravo", "Charlie", "Echo"), new HashSet<>(queueTitles()));
    }

    @Test
    public void artistPageSortsByTitleAlbumAndDateAddedAndSearchesTitles() {
        Fragment page = openFromTab(activity, 2, ArtistFragment.class, "Kim");
        // Album ascending: Charlie (Best), Echo (Mix), Bravo (Solo).
        sort(page, R.id.sort_by_album);
        assertEquals(List.of("Charlie", "Echo", "Bravo"), titles(page));
        sort(page, R.id.sort_order_desc);
        assertEquals(List.of("Bravo", "Echo", "Charlie"), titles(page));
        sort(page, R.id.sort_by_date_added);
        // Date added descending: Echo (5), Bravo (4), Charlie (2).
        assertEquals(List.of("Echo", "Bravo", "Charlie"), titles(page));
        sort(page, R.id.sort_order_asc);
        assertEquals(List.of("Charlie", "Bravo", "Echo"), titles(page));

        // Charlie and Echo contain e in either case; compared as a set so the filtered order does
        // not matter.
        search(page, "e");
        assertEquals(Set.of("Charlie", "Echo"), new HashSet<>(titles(page)));
    }

    @Test
    public void goToAlbumAndArtistFromASongRowAndFromThePlayerMenu() {
        // Tab 1 holds the song list, which fills asynchronously, hence the wait for Bravo's row.
        tab(activity, 1);
        RecyclerView songs = list(fragment(activity, SongsFragment.class));
        waitUntil("songs", () -> row(songs, "Bravo") != null);
        // Bravo is the only song of album Solo.
        menu(row(songs, "Bravo"), R.id.mnuGoToAlbum);
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        waitForTitles(page, List.of("Bravo"));
        assertTrue(TestLibrary.shownTexts(page.getView()).contains("Album Solo"));
        activity.collapseExtraPages();
        // Echo's artist is Kim, who has three songs.
        menu(row(songs, "Echo"), R.id.mnuGoToArtist);
        page = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        waitForTitles(page, List.of("Bravo", "Charlie", "Echo"));
        assertTrue(TestLibrary.shownTexts(page.getView()).contains("Artist Kim"));

        activity.collapseExtraPages();
        row(songs, "Delta").performClick();
        activity.findViewById(R.id.play_play).performClick();
        // The player's own menu, under llMain, goes to the current song's album and artist: Delta
        // is in Mix and is Ann's only song.
        menu(activity.findViewById(R.id.llMain), R.id.mnuGoToAlbum);
        page = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        waitForTitles(page, List.of("Alpha", "Delta", "Echo"));
        assertTrue(TestLibrary.shownTexts(page.getView()).contains("Album Mix"));
        menu(activity.findViewById(R.id.llMain), R.id.mnuGoToArtist);
        page = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        waitForTitles(page, List.of("Delta"));
        assertTrue(TestLibrary.shownTexts(page.getView()).contains("Artist Ann"));
    }

    @Test
    public void albumCameraSetsAGalleryPictureAsTheAlbumArtInThePageGridAndPlayer() throws Exception {
        Fragment page = openFromTab(activity, 3, AlbumFragment.class, "Mix");
        File picture = picture("gallery.png");
        // Option 1 is the gallery; the result carries the content URI of the picture's row in the
        // image library.
        answer(camera(page.getView(), 1), new Intent().setData(imageRow(picture)));

        // The art path stored for the album's id must be the picked picture's own file.
        String albumId = ((AlbumDetailFragment) page).album.getAlbum();
        assertEquals(picture.getPath(), AlbumArtLoader.queryAlbumArtPath(activity, albumId));
        waitUntil("page art", () -> !isPlaceholder(page.getView().findViewById(R.id.ivAlbumArt)));
        // Playing a Mix song shows the new art in the player too.
        row(list(page), "Echo").performClick();
        waitUntil("player art", () -> !isPlaceholder(activity.findViewById(R.id.img_playing_song)));
        activity.collapseExtraPages();
        RecyclerView grid = list(fragment(activity, AlbumFragment.class));
        waitUntil("grid art", () -> !isPlaceholder(row(grid, "Mix").findViewById(R.id.ivAlbumArt)));
        // Only Mix changed, so Solo keeps a placeholder in the grid.
        assertTrue(isPlaceholder(row(grid, "Solo").findViewById(R.id.ivAlbumArt)));
    }

    @Test
    public void artistCameraKeepsAPhotoUnderTheArtistPreferenceAndShowsItInTheList() throws Exception {
        Fragment page = openFromTab(activity, 2, ArtistFragment.class, "Kim");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Option 0 is the camera; its picture comes back as the data extra, here a 40 by 30
        // bitmap.
        answer(camera(page.getView(), 0), new Intent().putExtra("data", photo));

        String artistId = ((ArtistDetailFragment) page).artist.getTrackCount();
        // The photo is saved as a .jpg file whose path the preference ArtistAlbumArt- plus the
        // artist's id holds.
        File saved = new File(CommonUtils.getPreference(activity, "ArtistAlbumArt-" + artistId, ""));
        assertTrue(saved.getPath(), saved.isFile() && saved.getName().endsWith(".jpg"));
        waitUntil("page art", () -> !isPlaceholder(page.getView().findViewById(R.id.ivAlbumArt)));
        activity.collapseExtraPages();
        RecyclerView artists = list(fragment(activity, ArtistFragment.class));
        waitUntil("list art", () -> !isPlaceholder(row(artists, "Kim").findViewById(R.id.ivAlbumArt)));
        // Lee's row still shows a placeholder.
        assertTrue(isPlaceholder(row(artists, "Lee").findViewById(R.id.ivAlbumArt)));
    }

    @Test
    public void withoutTheCameraPermissionEachCameraButtonOpensTheGallery() {
        // Robolectric counts every permission the app asks for as granted, so CAMERA is dropped.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // With CAMERA no longer listed, each camera button starts the gallery pick at once, with
        // no photo-or-gallery choice to click.
        info.requestedPermissions[List.of(info.requestedPermissions).indexOf(Manifest.permission.CAMERA)] = null;
        Consumer<View> opensGallery = root -> {
            root.findViewById(R.id.ivCamera).performClick();
            assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        };
        opensGallery.accept(openFromTab(activity, 3, AlbumFragment.class, "Mix").getView());
        activity.collapseExtraPages();
        Fragment page = openFromTab(activity, 2, ArtistFragment.class, "Kim");
        opensGallery.accept(page.getView());
        row(list(page), "Echo").performClick();
        // The player panel's button is checked once a song is playing.
        opensGallery.accept(activity.findViewById(R.id.slider_main));
    }

    @Test
    public void playerCameraChangesTheCurrentAlbumsArtFromAPhotoOrTheGallery() throws Exception {
        tab(activity, 1);
        RecyclerView songs = list(fragment(activity, SongsFragment.class));
        waitUntil("songs", () -> row(songs, "Bravo") != null);
        row(songs, "Bravo").performClick();
        settle();
        // Bravo's album id (album Solo), whose art the player's camera changes.
        String albumId = PlaybackService.getCurrentSong().getAlbum();
        View player = activity.findViewById(R.id.slider_main);

        answer(camera(player, 0), new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        File photo = new File(String.valueOf(AlbumArtLoader.queryAlbumArtPath(activity, albumId)));
        // A camera photo is saved as a file in the music directory, and that path becomes the
        // album's art.
        assertTrue(photo.getPath(), photo.isFile() && photo.getParent().equals(CommonUtils.getMusicDirectory()));
        // Both the small and the large player image must show the new art.
        waitUntil("player art", () -> !isPlaceholder(activity.findViewById(R.id.img_playing_song))
                && !isPlaceholder(activity.findViewById(R.id.img_song_play)));

        File picture = picture("other.png");
        answer(camera(player, 1), new Intent().setData(imageRow(picture)));
        assertEquals(picture.getPath(), AlbumArtLoader.queryAlbumArtPath(activity, albumId));
        // Cancelling the pick changes nothing.
        answer(camera(player, 1), null);
        assertEquals(picture.getPath(), AlbumArtLoader.queryAlbumArtPath(activity, albumId));
    }

    // ---- taps ----

    /** Lets 200 ms pass on the main looper (and background tasks run). */
    static void settle() {
        for (int i = 0; i < 10; i++)
            step();
    }

    /**
     * Polls up to 1000 steps, about 20 s of looper time, and fails with what as the message if the
     * condition never holds; a condition already true costs no step.
     */
    static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
            step();
        assertTrue(what, condition.getAsBoolean());
    }

    private static void step() {
        // Advances the paused main looper clock by 20 ms and runs what falls due; the short real
        // sleep lets threads outside the looper progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void tab(MainActivity activity, int index) {
        // Taps the bottom navigation item's view, so the activity's own listener runs.
        activity.getBottomNavigation().findViewById(activity.getBottomNavigation().getMenuItemId(index)).performClick();
        settle();
    }

    static View fragment(MainActivity activity, Class<? extends Fragment> type) {
        // First attached fragment of the type; returns its view, not the fragment.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the row showing name in the tab's list and returns the page opened over the tabs. */
    static Fragment openFromTab(MainActivity activity, int index, Class<? extends Fragment> tab, String name) {
        tab(activity, index);
        RecyclerView rows = list(fragment(activity, tab));
        // The tab's list loads asynchronously, so the row may appear only after some steps.
        waitUntil(name + " listed", () -> row(rows, name) != null);
        row(rows, name).performClick();
        // The detail page is whatever frame_main now holds; it counts as open once its list has
        // rows.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        waitUntil("page filled", () -> list(page).getChildCount() > 0);
        return page;
    }

    /** The player panel's state once it has finished sliding (the window drawn frame by frame). */
    static SlidingUpPanelLayout.PanelState panelState(MainActivity activity) {
        View window = activity.getWindow().getDecorView();
        // A window-sized canvas that is drawn into only to move the panel along; 30 frames of 40
        // ms give 1.2 s.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            window.draw(canvas);
        }
        return ((SlidingUpPanelLayout) activity.findViewById(R.id.slider_main)).getPanelState();
    }

    static RecyclerView list(View root) {
        return root.findViewById(R.id.rcList);
    }

    static RecyclerView list(Fragment page) {
        return list(page.getView());
    }

    /** The row of the list showing text, or null. */
    static View row(RecyclerView list, String text) {
        // Only rows currently attached are searched, so a row out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestLibrary.shownTexts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        return null;
    }

    /** The song titles the page shows, top to bottom. */
    static List<String> titles(Fragment page) {
        RecyclerView list = list(page);
        List<String> titles = new ArrayList<>();
        // Walks every adapter item; an item with no laid-out view gives null in its place.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            titles.add(row == null ? null : ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    static void waitForTitles(Fragment page, List<String> titles) {
        // Needs exact equality, order included.
        waitUntil("titles " + titles, () -> titles.equals(titles(page)));
    }

    static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (Track track : PlaybackService.getPlaylist())
            titles.add(track.getTitle());
        return titles;
    }

    /** Opens the menu of the row (or of the player) and taps the item, as a user does. */
    static void menu(View row, int itemId) {
        // The ivMore icon opens a popup menu whose items sit in a ListView somewhere in the
        // popup's view tree.
        row.findViewById(R.id.ivMore).performClick();
        settle();
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by menu id, not by text.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    /**
     * Depth-first: returns the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    static void sort(Fragment page, int buttonId) {
        page.getView().findViewById(R.id.ivSort).performClick();
        // The sort choices are views in the latest popup, found by id.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(buttonId).performClick();
        settle();
    }

    static void search(Fragment page, String text) {
        // Opens the search bar; the typed text filters the list once settle has run.
        page.getView().findViewById(R.id.ivSearch).performClick();
        ((EditText) page.getView().findViewById(R.id.et_search_text)).setText(text);
        settle();
    }

    /** Taps the camera button under root, then option (0 photo, 1 gallery); the intent started. */
    private IntentForResult camera(View root, int option) {
        root.findViewById(R.id.ivCamera).performClick();
        // The camera button first shows a choice dialog; option picks photo or gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Option 0 must start a camera capture and option 1 a gallery pick.
        assertEquals(option == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, started.intent.getAction());
        return started;
    }

    /**
     * The camera or gallery app answers the request. The lists reload a second after an art
     * change, and the main thread is not held meanwhile.
     */
    private void answer(IntentForResult request, Intent result) {
        long start = System.nanoTime();
        // A null result is delivered as RESULT_CANCELED, any other as RESULT_OK with that intent.
        shadowOf(activity).receiveResult(request.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        // Handling the result must take under a second of real time.
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        settle();
        // A full second of looper time lets the delayed reload run, with a settle before and after
        // for the surrounding work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    private static File picture(String name) throws Exception {
        File file = new File(TestLibrary.musicDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 30 by 20 PNG, written in the same directory as the library's songs.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The gallery's row for the picture, as the device's image library holds it. */
    private Uri imageRow(File picture) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture.getPath());
        // The content URI of the new row, which a gallery pick's result carries.
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Whether the view shows one of the cycled placeholders rather than loaded art. */
    static boolean isPlaceholder(ImageView view) {
        // Loaded art is a BitmapDrawable not made from a resource; any other drawable, or one with
        // a resource id other than -1, counts as a placeholder.
        return !(view.getDrawable() instanceof BitmapDrawable) || shadowOf(view.getDrawable()).getCreatedFromResId() != -1;
    }
}
