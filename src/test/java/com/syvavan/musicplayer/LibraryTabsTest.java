/*
 * Robolectric tests that drive MainActivity's Songs, Artists, Albums and Folders tabs the way a
 * user does, then read back what the lists show. Each test first calls one setup helper, which
 * writes audio files through TestLibrary, fills the library and stores the started activity in the
 * activity field that every other helper uses. The Choreographer stays paused, so nothing moves
 * unless run() advances the main looper clock and draws the window. tab, sortBy, search, drag and
 * back are built on run(), and waitFor polls frames for results from the background loaders. Rows
 * are read by adapter position, so assertions see list order and not child-view order.
 */
package com.syvavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.syvavan.musicplayer.fragment.AlbumFragment;
import com.syvavan.musicplayer.fragment.ArtistFragment;
import com.syvavan.musicplayer.fragment.FolderFragment;
import com.syvavan.musicplayer.fragment.SongsFragment;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;

import hostmedia.MediaLibraryProvider;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The library tabs (Songs, Artists, Albums, Folders) driven from MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {
    /** title, artist, album, seconds, size, date added: each key orders the four songs differently. */
    private static final Object[][] FOUR = {
            {"Alpha", "Ben", "Cedar", 1, 2000, 2000},
            {"Bravo", "Cleo", "Amber", 4, 4000, 1000},
            {"Charlie", "Ava", "Dune", 2, 3000, 4000},
            {"Delta", "Dan", "Birch", 3, 1000, 3000}};
    /**
     * artist, album, year. Albums: Nile 1 track (Ava, 2003), Quay 3 (Cleo, 2002), Moss 4 (Ben, 2001).
     * Artists: Ava 3 tracks on 3 albums, Ben 4 on 2, Cleo 1 on 1.
     */
    private static final String[][] EIGHT = {
            {"Ava", "Nile", "2003"}, {"Ava", "Moss", "2001"}, {"Ava", "Quay", "2002"}, {"Ben", "Moss", "2001"},
            {"Ben", "Moss", "2001"}, {"Ben", "Moss", "2001"}, {"Ben", "Quay", "2002"}, {"Cleo", "Quay", "2002"}};

    private MainActivity activity;

    /**
     * Each FOUR row becomes a .wav file with that title, artist and album, year 2000 and s[3]
     * seconds, so the Songs tab shows a duration such as "00:04" for Bravo.
     */
    private void fourSongs() throws Exception {
        for (Object[] s : FOUR)
            TestLibrary.makeSong(TestLibrary.musicDir(), s[0] + ".wav", (String) s[0], (String) s[1], (String) s[2],
                    2000, (Integer) s[3]);
        TestLibrary.fillLibrary(TestLibrary.musicDir());
        // Writing a file does not set its size or date added, so each row is updated in the media
        // store by title. The update runs after fillLibrary, when the rows exist, and before
        // start, so the activity's first load already sees the values.
        for (Object[] s : FOUR) {
            ContentValues values = new ContentValues();
            values.put("_size", (Integer) s[4]);
            values.put("date_added", (Integer) s[5]);
            RuntimeEnvironment.getApplication().getContentResolver().update(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "title=?", new String[] {(String) s[0]});
        }
        // The activity is set only here and in the other setup helpers, so a test must call one of
        // them before any helper that touches the screen.
        activity = TestLibrary.start();
    }

    /**
     * File s{i} is titled "Song i" and takes its artist, album and year from EIGHT[i]. For
     * example, "Song 7" is Cleo's on Quay from 2002. Every song is 1 second long.
     */
    private void eightSongs() throws Exception {
        for (int i = 0; i < EIGHT.length; i++)
            TestLibrary.makeSong(TestLibrary.musicDir(), "s" + i + ".wav", "Song " + i, EIGHT[i][0], EIGHT[i][1],
                    Integer.parseInt(EIGHT[i][2]), 1);
        TestLibrary.fillLibrary(TestLibrary.musicDir());
        activity = TestLibrary.start();
    }

    /**
     * The zero-padded titles "Song 00" to "Song 29" sort in number order, so the scroll tests can
     * tell the top, middle and end of the list apart by title.
     */
    private void thirtySongs() throws Exception {
        for (int i = 0; i < 30; i++)
            TestLibrary.makeSong(TestLibrary.musicDir(), "m" + i + ".wav", String.format("Song %02d", i), "Ava", "Moss",
                    2001, 1);
        TestLibrary.fillLibrary(TestLibrary.musicDir());
        activity = TestLibrary.start();
    }

    /** Taps tab i of the bottom bar; returns the tab's page once its list shows rows. */
    private View tab(int index) throws InterruptedException {
        BottomNavigation bar = activity.getBottomNavigation();
        // One first frame lays out the screen before its tab view is clicked.
        run(50); // the screen is shown
        bar.findViewById(bar.getMenuItemId(index)).performClick();
        run(600); // the pager slides to the page
        // Slot 0 is null so that the array index equals the bar index; callers pass 1 (Songs) to 4
        // (Folders).
        Class<?>[] pages = {null, SongsFragment.class, ArtistFragment.class, AlbumFragment.class, FolderFragment.class};
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (pages[index].isInstance(fragment)) {
                // The Folders page holds its rows in rcFile, and the other pages use rcList.
                RecyclerView list = fragment.getView().findViewById(index == 4 ? R.id.rcFile : R.id.rcList);
                // Rows appear only after the background loader returns, so the method waits for
                // them. Returning the page's root lets callers find its sort and search views.
                waitFor("rows of tab " + index, () -> list.getChildCount() > 0);
                return fragment.getView();
            }
        // Reached when no attached fragment has the class of the requested page.
        throw new AssertionError("no page for tab " + index);
    }

    /**
     * Runs the main thread for ms of clock, drawing the window every 50 ms as the screen does
     * (Robolectric does not draw; slides, scrolls and view animations move in draw).
     */
    private void run(int ms) {
        View window = activity.getWindow().getDecorView();
        // The clock moves in slices of at most 50 ms, with a draw after each one. For example,
        // run(120) idles 50, 50 and then 20 ms, which gives three draws.
        for (int time = 0; time < ms; time += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - time)));
            // As ViewRootImpl.draw does: the frame's time, then the tree.
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            // A new Canvas is used each time because only the side effects of drawing matter here:
            // animations step and layout settles.
            window.draw(new Canvas());
        }
    }

    /** Runs frames until the condition holds (the loaders run on background threads). */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Makes up to 200 tries, each with 16 ms of looper clock plus 10 ms of real sleep so
        // loader threads can finish. That is at most about 2 s of real time, after which the
        // assert fails with the given description.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(16);
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private void tap(View view) {
        view.performClick();
        // One frame after the click lets posted work and the list update take effect before the
        // caller reads the screen.
        run(16);
    }

    /** The texts of view id in the list's rows, by adapter position. */
    private static List<String> column(RecyclerView list, int id) {
        // Child order inside a RecyclerView can differ from adapter order, so texts are keyed by
        // adapter position. Only attached rows are read, so a long list yields just the visible
        // part.
        TreeMap<Integer, String> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(list.getChildAdapterPosition(row), ((TextView) row.findViewById(id)).getText().toString());
        }
        return new ArrayList<>(rows.values());
    }

    /**
     * Returns the first attached row whose view id shows exactly this text. On failure it lists
     * the visible column to make the mismatch readable.
     */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text))
                return list.getChildAt(i);
        throw new AssertionError(text + " not in " + column(list, id));
    }

    /** Opens the page's sort popup and taps the option. */
    private void sortBy(View page, int option) {
        // Every call opens a new popup and taps the latest one, so a key and then a direction take
        // two separate calls.
        page.findViewById(R.id.ivSort).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option));
    }

    private void search(View page, String text) {
        // The search icon is tapped first so that the text field is shown before its text is set.
        // The frame after setText lets the filtered list redraw.
        tap(page.findViewById(R.id.ivSearch));
        ((TextView) page.findViewById(R.id.et_search_text)).setText(text);
        run(16);
    }

    /** Checks the list's order for each sort option, ascending then descending (the reverse). */
    private void checkSorts(View page, int column, int[] options, String[][] ascending) {
        RecyclerView list = page.findViewById(R.id.rcList);
        // The sort key is picked first and the direction set explicitly afterwards, so the
        // descending choice from the previous option does not carry over. For example, the song
        // durations 1, 4, 2, 3 s for Alpha, Bravo, Charlie, Delta give Alpha, Charlie, Delta,
        // Bravo ascending.
        for (int i = 0; i < options.length; i++) {
            sortBy(page, options[i]);
            sortBy(page, R.id.sort_order_asc);
            assertEquals("option " + i, Arrays.asList(ascending[i]), column(list, column));
            sortBy(page, R.id.sort_order_desc);
            List<String> descending = new ArrayList<>(Arrays.asList(ascending[i]));
            Collections.reverse(descending);
            assertEquals("option " + i + " descending", descending, column(list, column));
        }
    }

    /** A finger drag over the window from (x1, y1) to (x2, y2) in 200 ms, once a frame is shown. */
    private void drag(float x1, float y1, float x2, float y2) {
        // The first frame makes the window positions valid before any touch. Ten MOVE events
        // follow at 20 ms steps of event time, each followed by a frame. For example, step 5 lands
        // halfway between the two points, and the final 500 ms lets flings and slides settle.
        run(16);
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10, 0));
            run(16);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x2, y2, 0));
        run(500);
    }

    /**
     * Returns window coordinates, the same space that drag dispatches to the decor view.
     */
    private static int[] onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    private static List<String> titles(List<Track> songs) {
        List<String> titles = new ArrayList<>();
        for (Track song : songs)
            titles.add(song.getTitle());
        return titles;
    }

    /**
     * Tests expect EXPANDED here once a tapped song has started.
     */
    private SlidingUpPanelLayout.PanelState panel() {
        return ((SlidingUpPanelLayout) activity.findViewById(R.id.slider_main)).getPanelState();
    }

    /** Frames come only with the clock: the album-art spin would otherwise run it on and on. */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void defaults() {
        // Restores the Robolectric defaults so that one test's settings do not leak into the next.
        // The songs-tab test turns real view animations on.
        ShadowView.setUseRealViewAnimations(false);
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void songsTabListsRefreshesAndPlaysTheTappedSong() throws Exception {
        // The pull's spinner tells its end through View.onAnimationEnd, which only drawing calls.
        ShadowView.setUseRealViewAnimations(true);
        fourSongs();
        View page = tab(1);
        RecyclerView list = page.findViewById(R.id.rcList);
        // With no sort chosen yet, the list is in title order. Artists and durations follow the
        // same rows, and durations show as mm:ss of the seconds written.
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), column(list, R.id.tvTitle));
        assertEquals(List.of("Ben", "Cleo", "Ava", "Dan"), column(list, R.id.tvArtist));
        assertEquals(List.of("00:01", "00:04", "00:02", "00:03"), column(list, R.id.tvSongDuration));
        // No album art: the placeholders cycle with the row.
        int[] placeholders = {R.drawable.album_art_1, R.drawable.album_art_2};
        // Only the first two rows are checked: without embedded art, rows 0 and 1 get album_art_1
        // and album_art_2.
        for (int i = 0; i < 2; i++)
            assertEquals(placeholders[i], shadowOf(((ImageView) list.getChildAt(i)
                    .findViewById(R.id.ivAlbumArt)).getDrawable()).getCreatedFromResId());

        // Echo is added to disk and scanned, but the list shows it only after a pull-to-refresh.
        // The refresh is a drag from 20 px below the list's top to 20 px above its bottom.
        TestLibrary.makeSong(TestLibrary.musicDir(), "echo.wav", "Echo", "Eve", "Fen", 2000, 1);
        MediaLibraryProvider.scanFolder(activity, TestLibrary.musicDir());
        int[] at = onScreen(list);
        drag(at[0] + list.getWidth() / 2f, at[1] + 20, at[0] + list.getWidth() / 2f, at[1] + list.getHeight() - 20);
        waitFor("refreshed", () -> column(list, R.id.tvTitle).contains("Echo"));

        // Sorted by artist, the list reads Ava (Charlie), Ben (Alpha), Cleo (Bravo), Dan (Delta),
        // Eve (Echo). The playlist assertion shows that the queue is the list as sorted when the
        // row was tapped, starting at the tapped song.
        sortBy(page, R.id.sort_by_artist);
        tap(row(list, R.id.tvTitle, "Bravo"));
        // Half a second lets the playback service take the song and the panel slide open.
        run(500);
        assertEquals("Bravo", PlaybackService.getCurrentSong().getTitle());
        assertEquals(List.of("Charlie", "Alpha", "Bravo", "Delta", "Echo"), titles(PlaybackService.getPlaylist()));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel());
    }

    @Test
    public void songsSortByEachKeyBothWaysAndSearchByTitle() throws Exception {
        fourSongs();
        View page = tab(1);
        // Expected orders come from FOUR. Album order is Amber, Birch, Cedar, Dune. Size order is
        // Delta 1000, Alpha 2000, Charlie 3000, Bravo 4000. Date added order is Bravo 1000, Alpha
        // 2000, Delta 3000, Charlie 4000.
        checkSorts(page, R.id.tvTitle, new int[] {R.id.sort_by_title, R.id.sort_by_album, R.id.sort_by_artist,
                R.id.sort_by_duration, R.id.sort_by_size, R.id.sort_by_date_added}, new String[][] {
                        {"Alpha", "Bravo", "Charlie", "Delta"}, {"Bravo", "Delta", "Alpha", "Charlie"},
                        {"Charlie", "Alpha", "Bravo", "Delta"}, {"Alpha", "Charlie", "Delta", "Bravo"},
                        {"Delta", "Alpha", "Charlie", "Bravo"}, {"Bravo", "Alpha", "Delta", "Charlie"}});

        RecyclerView list = page.findViewById(R.id.rcList);
        // The last direction set by checkSorts is descending and stays in force. So "HA" matches
        // Charlie and Alpha in descending title order, and the match ignores case.
        sortBy(page, R.id.sort_by_title);
        search(page, "HA");
        assertEquals(List.of("Charlie", "Alpha"), column(list, R.id.tvTitle));
        // "ben" is Alpha's artist but no title contains it, so the list is empty and the search
        // matches titles only.
        search(page, "ben");
        assertEquals(List.of(), column(list, R.id.tvTitle));
        tap(page.findViewById(R.id.btn_search_close));
        // Closing the search brings back all four songs in the sort still chosen: title,
        // descending.
        assertEquals(List.of("Delta", "Charlie", "Bravo", "Alpha"), column(list, R.id.tvTitle));
    }

    @Test
    public void songsFastScrollThumbScrollsTheList() throws Exception {
        thirtySongs();
        RecyclerView list = tab(1).findViewById(R.id.rcList);
        int[] at = onScreen(list);
        // Two pixels inside the list's right edge is where the drag grabs the fast-scroll thumb
        // rather than the rows.
        float x = at[0] + list.getWidth() - 2;
        drag(x, at[1] + 10, x, at[1] + list.getHeight() - 10);
        assertTrue(column(list, R.id.tvTitle).toString(), column(list, R.id.tvTitle).contains("Song 29"));
        // The popup beside the thumb showed the title of the row the drag reached.
        Object popup = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "scroller"), "popup");
        String popupText = ReflectionHelpers.getField(popup, "text");
        assertTrue(popupText, column(list, R.id.tvTitle).contains(popupText));
        // Dragging the thumb back to mid-height should leave neither end of the list on screen.
        drag(x, at[1] + list.getHeight() - 10, x, at[1] + list.getHeight() / 2f);
        List<String> middle = column(list, R.id.tvTitle);
        assertFalse(middle.toString(), middle.contains("Song 29") || middle.contains("Song 00"));
    }

    @Test
    public void albumsTabShowsCountsAndOpensTheAlbumPage() throws Exception {
        eightSongs();
        RecyclerView list = tab(3).findViewById(R.id.rcList);
        // By name, the albums are Moss, Nile and Quay, and the counts follow EIGHT: Moss 4, Nile
        // 1, Quay 3.
        assertEquals(List.of("Moss", "Nile", "Quay"), column(list, R.id.tvAlbum));
        assertEquals(List.of("4 tracks", "1 tracks", "3 tracks"), column(list, R.id.tvSongCount));
        tap(row(list, R.id.tvAlbum, "Quay"));
        View album = activity.findViewById(R.id.frame_main);
        // Quay holds Song 2, Song 6 and Song 7, so waiting for Song 7 shows that the album page
        // has loaded into frame_main.
        waitFor("album songs", () -> TestLibrary.shownTexts(album).contains("Song 7"));
        List<String> texts = TestLibrary.shownTexts(album);
        assertTrue(texts.toString(), texts.containsAll(List.of("Album Quay", "Song 2", "Song 6", "Song 7")));
        assertFalse(texts.toString(), texts.contains("Song 0") || texts.contains("Song 1"));
    }

    @Test
    public void albumsSortByEachKeyBothWaysAndSearchByName() throws Exception {
        eightSongs();
        View page = tab(3);
        // By track count the order is Nile 1, Quay 3, Moss 4. By year it is Moss 2001, Quay 2002,
        // Nile 2003. By artist it is Nile (Ava), Moss (Ben), Quay (Cleo).
        checkSorts(page, R.id.tvAlbum, new int[] {R.id.sort_by_album, R.id.sort_by_number_of_tracks,
                R.id.sort_by_year_of_release, R.id.sort_by_artist}, new String[][] {
                        {"Moss", "Nile", "Quay"}, {"Nile", "Quay", "Moss"}, {"Moss", "Quay", "Nile"},
                        {"Nile", "Moss", "Quay"}});
        RecyclerView list = page.findViewById(R.id.rcList);
        // Only "Nile" contains an i in either case.
        search(page, "I");
        assertEquals(List.of("Nile"), column(list, R.id.tvAlbum));
        tap(page.findViewById(R.id.btn_search_close));
        // The last state from checkSorts is artist descending, so after closing the search the
        // list reads Quay (Cleo), Moss (Ben), Nile (Ava).
        assertEquals(List.of("Quay", "Moss", "Nile"), column(list, R.id.tvAlbum));
    }

    @Test
    public void artistsTabShowsCountsAndOpensTheArtistPage() throws Exception {
        eightSongs();
        RecyclerView list = tab(2).findViewById(R.id.rcList);
        // Ava has songs 0 to 2 (3 tracks), Ben has songs 3 to 6 (4 tracks) and Cleo has song 7 (1
        // track).
        assertEquals(List.of("Ava", "Ben", "Cleo"), column(list, R.id.tvArtist));
        assertEquals(List.of("3 tracks", "4 tracks", "1 tracks"), column(list, R.id.tvSongCount));
        tap(row(list, R.id.tvArtist, "Ava"));
        View artist = activity.findViewById(R.id.frame_main);
        waitFor("artist songs", () -> TestLibrary.shownTexts(artist).contains("Song 2"));
        List<String> texts = TestLibrary.shownTexts(artist);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ava", "Song 0", "Song 1", "Song 2")));
        assertFalse(texts.toString(), texts.contains("Song 3") || texts.contains("Song 7"));
    }

    @Test
    public void artistsSortByEachKeyBothWaysAndSearchByName() throws Exception {
        eightSongs();
        View page = tab(2);
        // The album-key order Cleo, Ben, Ava matches each artist's number of albums: 1, 2 and 3.
        checkSorts(page, R.id.tvArtist, new int[] {R.id.sort_by_artist, R.id.sort_by_number_of_tracks,
                R.id.sort_by_album}, new String[][] {
                        {"Ava", "Ben", "Cleo"}, {"Cleo", "Ava", "Ben"}, {"Cleo", "Ben", "Ava"}});
        RecyclerView list = page.findViewById(R.id.rcList);
        // Ben and Cleo contain an e and Ava does not. After the search closes, album-descending
        // order gives Ava, Ben, Cleo.
        search(page, "E");
        assertEquals(List.of("Ben", "Cleo"), column(list, R.id.tvArtist));
        tap(page.findViewById(R.id.btn_search_close));
        assertEquals(List.of("Ava", "Ben", "Cleo"), column(list, R.id.tvArtist));
    }

    /** Music/a.wav, Music/Rock/b.wav and Docs/note.txt; the Folders tab at the storage root. */
    private RecyclerView foldersAtTheRoot() throws Exception {
        // Rock is created and filled before fillLibrary, so b.wav is in the library. Docs sits
        // beside Music, holds no audio, and is left out of the root listing.
        TestLibrary.makeSong(TestLibrary.musicDir(), "a.wav", "Alpha", "Ava", "Moss", 2001, 1);
        File rock = new File(TestLibrary.musicDir(), "Rock");
        rock.mkdirs();
        TestLibrary.makeSong(rock, "b.wav", "Bravo", "Ben", "Nile", 2001, 1);
        File docs = new File(TestLibrary.musicDir().getParentFile(), "Docs");
        docs.mkdirs();
        new File(docs, "note.txt").createNewFile();
        TestLibrary.fillLibrary(TestLibrary.musicDir());
        activity = TestLibrary.start();
        return tab(4).findViewById(R.id.rcFile);
    }

    @Test
    public void foldersTabBrowsesAndPlaysAFile() throws Exception {
        RecyclerView files = foldersAtTheRoot();
        // The root crumbs are stored as shown, so later paths are checked by appending folder
        // names to them rather than by spelling out the storage root.
        RecyclerView crumbs = activity.findViewById(R.id.rcFilesPath);
        assertEquals(List.of("Music"), column(files, R.id.tvName));
        List<String> root = column(crumbs, R.id.tvFolderName);

        tap(row(files, R.id.tvName, "Music"));
        // The listing order of folders and files is not under test, so names are compared sorted.
        assertEquals(List.of("Rock", "a.wav"), sorted(column(files, R.id.tvName)));
        tap(row(files, R.id.tvName, "Rock"));
        assertEquals(List.of("b.wav"), column(files, R.id.tvName));
        List<String> path = new ArrayList<>(root);
        path.addAll(List.of("Music", "Rock"));
        assertEquals(path, column(crumbs, R.id.tvFolderName));

        // Tapping a crumb goes back to that folder, drops every crumb after it, and shows its
        // contents again.
        tap(row(crumbs, R.id.tvFolderName, "Music"));
        assertEquals(path.subList(0, path.size() - 1), column(crumbs, R.id.tvFolderName));
        assertEquals(List.of("Rock", "a.wav"), sorted(column(files, R.id.tvName)));
        tap(row(files, R.id.tvName, "a.wav"));
        run(500);
        assertEquals("Alpha", PlaybackService.getCurrentSong().getTitle());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel());
    }

    private static List<String> sorted(List<String> texts) {
        // Sorts the given list in place and returns it. column always returns a new list, so no
        // screen data is changed.
        Collections.sort(texts);
        return texts;
    }

    private void back() {
        // Sends a full key press, down then up, followed by two frames.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(32);
    }

    @Test
    public void backOnFoldersGoesUpThenLeavesTheAppAtTheRoot() throws Exception {
        RecyclerView files = foldersAtTheRoot();
        tap(row(files, R.id.tvName, "Music"));
        tap(row(files, R.id.tvName, "Rock"));
        // Back climbs one folder at a time: from Rock to Music, then to the root. A third Back at
        // the root finishes the activity.
        back();
        assertEquals(List.of("Rock", "a.wav"), sorted(column(files, R.id.tvName)));
        back();
        assertEquals(List.of("Music"), column(files, R.id.tvName));
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reselectingATabScrollsToTopAndSwipingThePagerMovesTheBar() throws Exception {
        thirtySongs();
        RecyclerView list = tab(1).findViewById(R.id.rcList);
        int[] at = onScreen(list);
        // Dragging up from the list's bottom to its top scrolls the list forward, so Song 00 is no
        // longer the first row shown.
        drag(at[0] + 100, at[1] + list.getHeight() - 10, at[0] + 100, at[1] + 10);
        assertNotEquals("Song 00", column(list, R.id.tvTitle).get(0));
        // Tapping the selected tab again scrolls its list to the top. tab returns at once here
        // because rows are already showing.
        tab(1);
        assertEquals("Song 00", column(list, R.id.tvTitle).get(0));

        androidx.viewpager.widget.ViewPager pager = activity.getViewPager();
        at = onScreen(pager);
        float y = at[1] + pager.getHeight() / 2f;
        // Swiping left across 80% of the pager's width moves it from item 1 to item 2, and the
        // bottom bar's selection follows the pager.
        drag(at[0] + pager.getWidth() * 0.9f, y, at[0] + pager.getWidth() * 0.1f, y);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, activity.getBottomNavigation().getSelectedIndex());
    }
}
