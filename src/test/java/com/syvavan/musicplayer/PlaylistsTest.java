/*
 * Robolectric tests drive the music player's playlists feature through its real screens. Before
 * each test a four-song library is built, and MainActivity is started on demand. Helpers tap rows,
 * open popup menus, fill dialogs and pick sort options, then read the rows shown or the playlists
 * stored by the shared PlaylistManager. The helpers share the activity field and the title-sorted
 * songs list, so start must run before any helper that reads activity. restart finishes the
 * activity and starts it again, so later assertions check what was kept in storage. Waits poll
 * with TestLibrary.waitUntil while the main looper is advanced frame by frame.
 */
package com.syvavan.musicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavan.musicplayer.fragment.*;
import com.syvavan.musicplayer.loader.SongLoadTask;
import com.syvavan.musicplayer.model.MediaItem;
import com.syvavan.musicplayer.model.Playlist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.PlaylistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    /** SongAdapter3's "Remove from playlist" menu item. */
    private static final int REMOVE = 1;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start and replaced on every restart; helpers that read it must run after start.
     */
    private MainActivity activity;
    /** The library's songs, by title. */
    private final List<Track> songs = new ArrayList<>();

    /** Four songs, each added one day after the one before: Bravo, Alpha, Delta, Charlie. */
    @Before
    public void library() throws Exception {
        File dir = TestLibrary.musicDir();
        // Each row is title, artist and album. Bravo and Charlie share artist Zed and album North,
        // which the album and artist steps rely on.
        String[][] tags = {{"Bravo", "Zed", "North"}, {"Alpha", "Yan", "South"}, {"Delta", "Xia", "East"},
                {"Charlie", "Zed", "North"}};
        // Timestamps step by 86,400,000 ms: Bravo gets day 0, Alpha day 1, Delta day 2 and Charlie
        // day 3, so date order differs from title order.
        for (int i = 0; i < tags.length; i++)
            TestLibrary.makeSong(dir, tags[i][0] + ".wav", tags[i][0], tags[i][1], tags[i][2], 2000 + i, 1)
                    .setLastModified(1_600_000_000_000L + i * 86_400_000L);
        TestLibrary.fillLibrary(dir);
        // Songs are loaded as the app loads them, calling doInBackground directly on the test
        // thread. Sorting by title makes songs.get(0) to get(3) Alpha, Bravo, Charlie and Delta,
        // which the tests index into.
        songs.addAll(new SongLoadTask(app).doInBackground());
        songs.sort(Track.titleComparator);
        // The returned list is dropped; only the call on the shared manager instance matters
        // before tests create playlists.
        manager().getPlaylists();
    }

    @Test
    public void tabListsBuiltInsThenUserPlaylistsWithCoversAndPullRefreshes() throws Exception {
        // A null track list gives an empty playlist. The preference key PlaylistAlbumArt- plus the
        // name points the row at a cover file.
        manager().createPlaylist("Road", null, app);
        CommonUtils.putPreference(app, "PlaylistAlbumArt-Road", image().getPath());
        View tab = start();
        // Expected rows are the header text, then the three built-in playlists, then user
        // playlists.
        assertEquals(List.of("Playlists", "Recently Added", "Most Played", "Favourite", "Road"), TestLibrary.shownTexts(tab));
        ImageView placeholder = row(tab, "Recently Added").findViewById(R.id.ivPlaylistArt);
        // A built-in playlist without a cover shows the album_art_1 drawable resource.
        assertEquals(R.drawable.album_art_1, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
        ImageView cover = row(tab, "Road").findViewById(R.id.ivPlaylistArt);
        // The user cover loads asynchronously, so poll until the drawable no longer comes from a
        // resource.
        TestLibrary.waitUntil("cover", () -> isPicture(cover));

        // Created behind the shown tab's back, the playlist stays hidden until the pull gesture
        // reloads the list.
        manager().createPlaylist("Later", null, app);
        assertFalse(TestLibrary.shownTexts(tab).contains("Later"));
        pullDown(tab.findViewById(R.id.swRefresh));
        assertTrue(TestLibrary.shownTexts(tab).contains("Later"));
    }

    @Test
    public void plusButtonCreatesAPlaylistShownAtOnceRefusingBlankExistingAndReservedNames() {
        View tab = start();
        // A playlist created through the dialog shows without a refresh and comes first in the
        // manager's list.
        create(tab, "Mix");
        assertTrue(TestLibrary.shownTexts(tab).contains("Mix"));
        assertEquals("Mix", manager().getPlaylists().get(0).getName());
        // With the input left empty, Create stays disabled; Cancel closes the dialog.
        tap(tab, R.id.ivCreateNewPlaylist);
        TestLibrary.settle();
        MaterialDialog empty = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(empty.getActionButton(DialogAction.POSITIVE).isEnabled());
        empty.getActionButton(DialogAction.NEGATIVE).performClick();
        // Blank input, an existing name with or without spaces, and built-in names in other letter
        // cases are all refused. The count stays at one, and the last refusal's toast quotes the
        // text as typed.
        for (String name : new String[] {"   ", "Mix", " Mix ", "most played", "FAVOURITE", "Recently added"})
            create(tab, name);
        assertEquals(1, manager().getPlaylists().size());
        assertEquals("The playlist Recently added already exists", ShadowToast.getTextOfLatestToast());
        // Only the letter case differs from Mix, and it is accepted. The existing-name check is
        // case-sensitive after trimming, while the reserved-name check ignores case.
        create(tab, "mix");
        assertEquals(2, manager().getPlaylists().size());
    }

    @Test
    public void addToPlaylistFromSongAlbumArtistFolderMenusAndThePlayer() {
        manager().createPlaylist("Road", null, app);
        start();
        // Bottom navigation index 1 is the songs list. Waiting for Delta, last by title, makes
        // sure all rows are in.
        View list = openTab(1, SongsFragment.class, "Delta");
        menu(row(list, "Alpha"), R.id.mnuAddToPlaylist);
        // The dialog lists New playlist first, then user playlists in creation order.
        pick("Road", List.of("New playlist", "Road"));
        assertEquals(List.of("Alpha"), stored("Road"));
        // Adding Alpha a second time leaves a single copy.
        menu(row(list, "Alpha"), R.id.mnuAddToPlaylist);
        pick("Road", null);
        assertEquals(List.of("Alpha"), stored("Road"));

        // Adding album North brings Bravo and Charlie after Alpha.
        menu(row(openTab(3, AlbumFragment.class, "North"), "North"), R.id.mnuAddToPlaylist);
        pick("Road", null);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), stored("Road"));
        // New playlist from artist Xia opens the name dialog. The new list gets Delta, Xia's only
        // song.
        menu(row(openTab(2, ArtistFragment.class, "Xia"), "Xia"), R.id.mnuAddToPlaylist);
        pick("New playlist", null);
        name("East side");
        assertEquals(List.of("Delta"), stored("East side"));
        // The whole Music folder is added to East side, which already holds Delta. Titles are
        // sorted before comparing, so only which songs are stored is checked.
        menu(row(openTab(4, FolderFragment.class, "Music"), "Music"), R.id.mnuAddToPlaylist);
        pick("East side", List.of("New playlist", "Road", "East side"));
        List<String> folder = stored("East side");
        folder.sort(null);
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), folder);

        // The player's button adds the current song, Charlie. Road already holds it, so Road stays
        // Alpha, Bravo, Charlie.
        play(openTab(1, SongsFragment.class, "Delta"), "Charlie");
        activity.findViewById(R.id.play_btn_add_to_playlist).performClick();
        pick("Road", null);
        activity.findViewById(R.id.play_btn_add_to_playlist).performClick();
        pick("New playlist", null);
        name("Now");
        assertEquals(List.of("Charlie"), stored("Now"));
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), stored("Road"));
    }

    @Test
    public void playlistPageSortsChangesCoverSearchesPlaysShufflesAndMostPlayedGoesByPlays() throws Exception {
        manager().createPlaylist("Road", songs, app);
        // songs.get(plays) gets that many plays: Bravo 1, Charlie 2, Delta 3, so Most Played lists
        // Delta, Charlie, Bravo.
        for (int plays = 1; plays <= 3; plays++)
            for (int i = 0; i < plays; i++)
                manager().incrementPlayCount(songs.get(plays), app);
        View tab = start();
        View page = open(tab, "Most Played");
        assertEquals(List.of("Delta", "Charlie", "Bravo"), titles(page));
        tap(page, R.id.ivBack);
        page = open(tab, "Road");
        // Road was created from songs in title order, and its page starts in that order.
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), titles(page));
        sort(page, R.id.sort_by_date_added);
        // By date added, newest first: Charlie (day 3), Delta (day 2), Alpha (day 1), Bravo (day
        // 0).
        assertEquals(List.of("Charlie", "Delta", "Alpha", "Bravo"), titles(page));
        sort(page, R.id.sort_by_artist);
        // Artists in descending order: Zed (Charlie, Bravo), Yan (Alpha), Xia (Delta).
        assertEquals(List.of("Charlie", "Bravo", "Alpha", "Delta"), titles(page));
        // Album, then ascending, gives East (Delta), North (Charlie, Bravo), South (Alpha).
        sort(page, R.id.sort_by_album);
        sort(page, R.id.sort_order_asc);
        assertEquals(List.of("Delta", "Charlie", "Bravo", "Alpha"), titles(page));
        // Title with ascending still selected gives alphabetical order again.
        sort(page, R.id.sort_by_title);
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), titles(page));

        // Option 0 answers with a bitmap in the data extra. The page writes it to a non-empty file
        // whose path goes into the preference.
        pickCover(page, 0, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        assertTrue(new File(CommonUtils.getPreference(app, "PlaylistAlbumArt-Road", "")).length() > 0);
        ImageView art = page.findViewById(R.id.ivAlbumArt);
        TestLibrary.waitUntil("page cover", () -> isPicture(art));

        // Option 1 with a Uri registered in MediaStore resolves to that image's own path, which is
        // stored unchanged.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, image().getPath());
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        pickCover(page, 1, new Intent().setData(picked));
        assertEquals(image().getPath(), CommonUtils.getPreference(app, "PlaylistAlbumArt-Road", ""));
        // A picker's answer with no media-library path: the picture is read and saved.
        pickCover(page, 1, new Intent().setData(Uri.fromFile(image())));
        // The saved copy's path ends in .jpg.
        assertTrue(CommonUtils.getPreference(app, "PlaylistAlbumArt-Road", "").endsWith(".jpg"));
        tap(page, R.id.ivBack);
        // Back on the tab, the row's cover is reloaded from the updated preference.
        TestLibrary.waitUntil("tab cover", () -> isPicture(row(tab, "Road").findViewById(R.id.ivPlaylistArt)));

        page = open(tab, "Road");
        // The search ignores case: HA matches Alpha and Charlie, not Bravo or Delta.
        tap(page, R.id.ivSearch);
        ((EditText) page.findViewById(R.id.et_search_text)).setText("HA");
        TestLibrary.settle();
        assertEquals(List.of("Alpha", "Charlie"), titles(page));
        play(page, "Charlie");
        // Playing from a filtered list hands the service only the songs shown.
        assertEquals(List.of("Alpha", "Charlie"), titlesOf(PlaybackService.getPlaylist()));
        tap(page, R.id.btn_search_close);
        // After the search is closed, shuffle queues all four songs and starts playback.
        tap(page, R.id.llShufflePlay);
        TestLibrary.settle();
        assertEquals(4, PlaybackService.getPlaylist().size());
        assertTrue(PlaybackService.isPlaying());
    }

    @Test
    public void withoutTheCameraPermissionTheCoverButtonOpensTheGallery() throws Exception {
        manager().createPlaylist("Road", songs, app);
        View page = open(start(), "Road");
        // No camera permission: Robolectric counts every permission the app asks for as granted.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With the CAMERA entry nulled out of the requested permissions, the camera icon leads to
        // an ACTION_PICK request instead.
        info.requestedPermissions[List.of(info.requestedPermissions).indexOf(Manifest.permission.CAMERA)] = null;
        tap(page, R.id.ivCamera);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aSongKeepsItsFieldsThroughAParcelAndEqualsItself() {
        Track song = songs.get(0);
        Parcel parcel = Parcel.obtain();
        // The song is written, rewound to position 0 and read back through CREATOR. Without the
        // rewind, the read would start past the written data.
        song.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Track back = Track.CREATOR.createFromParcel(parcel);
        assertEquals(List.of(song.getNumber(), song.getTitle(), song.getArtist(), song.getAlbum(), song.getDateAdded(), song.fileSize, song.playedTime),
                List.of(back.getNumber(), back.getTitle(), back.getArtist(), back.getAlbum(), back.getDateAdded(), back.fileSize, back.playedTime));
        // Items that differ in their first and third constructor arguments, but share title and
        // path, hash alike.
        MediaItem item = new MediaItem(1, "Alpha", "1", "/a.wav");
        assertEquals(item, item);
        assertEquals(item.hashCode(), new MediaItem(2, "Alpha", "2", "/a.wav").hashCode());
    }

    @Test
    public void rowMenuRemovesTheSongFromThePlaylistShown() throws Exception {
        manager().createPlaylist("Road", songs, app);
        manager().createPlaylist("Trip", songs, app);
        manager().addToFavorites(songs.get(0), app);
        manager().addToFavorites(songs.get(1), app);
        View tab = start();
        View page = open(tab, "Road");
        // REMOVE drops the song only from the playlist whose page is open; Trip, built from the
        // same songs, still holds Bravo.
        menu(row(page, "Bravo"), REMOVE);
        assertEquals(List.of("Alpha", "Charlie", "Delta"), titles(page));
        tap(page, R.id.ivBack);
        page = open(tab, "Trip");
        menu(row(page, "Delta"), REMOVE);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(page));
        tap(page, R.id.ivBack);
        // On the Favourite page the same item unmarks the song as a favourite.
        page = open(tab, "Favourite");
        menu(row(page, "Alpha"), REMOVE);
        assertFalse(manager().isFavorite(songs.get(0), app));

        // After the restart, the stored lists and the Favourite page show that each removal was
        // saved.
        restart();
        assertEquals(List.of("Alpha", "Charlie", "Delta"), stored("Road"));
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), stored("Trip"));
        assertEquals(List.of("Bravo"), titles(open(fragment(PlaylistFragment.class).getView(), "Favourite")));
    }

    @Test
    public void userPlaylistRowMenuAddsTickedSongsAndDeletes() throws Exception {
        manager().createPlaylist("Road", null, app);
        manager().createPlaylist("Trip", null, app);
        manager().createPlaylist("Mix", null, app);
        View tab = start();
        // The add-songs page lists all four library songs with checkboxes.
        View page = addSongs(tab, "Road");
        tick(page, "Delta");
        tick(page, "Bravo");
        // Ticks survive the re-sort. The two ticked songs are stored in the shown descending
        // order, Delta then Bravo.
        sort(page, R.id.sort_order_desc);
        assertEquals(List.of("Delta", "Charlie", "Bravo", "Alpha"), titles(page));
        tap(page, R.id.tvAdd);
        TestLibrary.settle();
        assertEquals("2 songs added to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Delta", "Bravo"), stored("Road"));

        // Bravo is already in Road, so only Alpha is added and the toast counts 1.
        page = addSongs(tab, "Road");
        tick(page, "Bravo");
        tick(page, "Alpha");
        tap(page, R.id.tvAdd);
        assertEquals("1 songs added to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Delta", "Bravo", "Alpha"), stored("Road"));

        // Deleting Trip removes its row at once, and the restart check shows it is gone from
        // storage too.
        menu(row(tab, "Trip"), R.id.mnuDelete);
        assertEquals(List.of("Playlists", "Recently Added", "Most Played", "Favourite", "Road", "Mix"), TestLibrary.shownTexts(tab));
        restart();
        assertEquals(List.of("Playlists", "Recently Added", "Most Played", "Favourite", "Road", "Mix"), TestLibrary.shownTexts(fragment(PlaylistFragment.class).getView()));
        assertEquals(List.of("Delta", "Bravo", "Alpha"), stored("Road"));
    }

    @Test
    public void playlistsFavouritesRecentAndMostPlayedSurviveARestart() throws Exception {
        View tab = start();
        create(tab, "Road");
        // Alpha is played twice and Bravo once, so Most Played lists Alpha before Bravo.
        for (String title : new String[] {"Alpha", "Bravo", "Alpha"})
            play(openTab(1, SongsFragment.class, "Delta"), title);
        // Both buttons act on the current song, Alpha.
        activity.findViewById(R.id.ivFav).performClick();
        activity.findViewById(R.id.play_btn_add_to_playlist).performClick();
        pick("Road", null);

        restart();
        tab = fragment(PlaylistFragment.class).getView();
        assertTrue(TestLibrary.shownTexts(tab).contains("Road"));
        String[][] pages = {{"Road", "Alpha"}, {"Favourite", "Alpha"}, {"Recently Added", "Alpha", "Bravo"},
                {"Most Played", "Alpha", "Bravo"}};
        for (String[] shown : pages) {
            View page = open(tab, shown[0]);
            assertEquals(List.of(shown).subList(1, shown.length), titles(page));
            tap(page, R.id.ivBack);
        }
    }

    // ---- helpers ----

    /** MainActivity started: its Playlists tab. */
    private View start() {
        // Waits until Favourite, a built-in row, is shown, so the tab has loaded before it is
        // returned.
        activity = TestLibrary.start();
        TestLibrary.waitUntil("playlists listed", () -> TestLibrary.shownTexts(frame()).contains("Favourite"));
        return fragment(PlaylistFragment.class).getView();
    }

    /** The app started again: what it kept in memory is gone. */
    private void restart() throws Exception {
        activity.finish();
        TestLibrary.resetStatics();
        start();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first fragment of the type whose view still exists, skipping detached ones,
        // and fails if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null)
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private View openTab(int index, Class<? extends Fragment> type, String shown) {
        // The item at the index is found by its menu id and clicked like a user tap.
        activity.getBottomNavigation().findViewById(activity.getBottomNavigation().getMenuItemId(index)).performClick();
        View page = fragment(type).getView();
        TestLibrary.waitUntil(shown, () -> find(page, shown) != null);
        return page;
    }

    /** Taps the playlist's row in the tab: its page. */
    private View open(View tab, String name) {
        row(tab, name).performClick();
        TestLibrary.settle();
        // settle lets the fragment transaction finish before the detail page is looked up.
        return fragment(PlaylistDetailFragment.class).getView();
    }

    private View addSongs(View tab, String name) {
        menu(row(tab, name), R.id.mnuAddSongs);
        View page = fragment(AddSongsFragment.class).getView();
        // Waits until all four library songs are listed.
        TestLibrary.waitUntil("songs to add", () -> titles(page).size() == 4);
        return page;
    }

    /** Taps the song's row: it plays. */
    private static void play(View page, String title) {
        // The player's turning album art would otherwise run the clock past the song's end.
        ShadowChoreographer.setPaused(true);
        row(page, title).performClick();
        TestLibrary.waitUntil("playing " + title, () -> title.equals(PlaybackService.getCurrentSong().getTitle()));
        // Advances the main looper 100 ms after the song starts, so work posted by the start runs
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void tick(View page, String title) {
        // Tapping the checkbox toggles that song's selection.
        tap(row(page, title), R.id.chkSelectSong);
    }

    private void sort(View page, int option) {
        tap(page, R.id.ivSort);
        // The sort options live in a popup window, reached through the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        TestLibrary.settle();
    }

    private void pickCover(View page, int option, Intent result) {
        tap(page, R.id.ivCamera);
        // The cover dialog's item is clicked. The activity request it started is then answered
        // with RESULT_OK and the given result, as a camera or picker would answer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        TestLibrary.settle();
    }

    /** Types the name into the new-playlist dialog and taps Create. */
    private static void name(String name) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestLibrary.settle();
    }

    private static void create(View tab, String name) {
        tap(tab, R.id.ivCreateNewPlaylist);
        TestLibrary.settle();
        name(name);
    }

    /** Picks an entry of the add-to-playlist dialog once shown (with these entries). */
    private void pick(String entry, List<String> entries) {
        // The dialog may appear only after background work, so poll until a shown MaterialDialog
        // has its items. Each try calls frame, which also advances the looper.
        TestLibrary.waitUntil("playlist dialog", () -> frame() != null && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (entries != null)
            assertEquals(entries, dialog.getItems());
        View item = find(dialog.getView(), entry);
        // The matched TextView may not hold the click listener, so climb to the first ancestor
        // that does.
        while (!item.hasOnClickListeners())
            item = (View) item.getParent();
        item.performClick();
        TestLibrary.settle();
    }

    /** Opens the row's menu and taps the item. */
    private static void menu(View row, int itemId) {
        // Song rows carry ivMore and playlist rows carry ivPlaylistMore.
        View more = row.findViewById(R.id.ivMore);
        (more != null ? more : row.findViewById(R.id.ivPlaylistMore)).performClick();
        TestLibrary.settle();
        // find with null returns the first shown ListView, the popup menu's list. Items are
        // matched by menu id, not text.
        ListView items = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), null);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
                TestLibrary.settle();
                return;
            }
        throw new AssertionError("no menu item " + itemId);
    }

    /** The titles of the stored playlist. */
    private List<String> stored(String name) {
        // Reloads from storage first, so the titles reflect what was saved rather than only
        // memory.
        manager().loadPlaylists(app);
        Playlist playlist = manager().findPlaylistByName(name);
        assertNotNull(name, playlist);
        return titlesOf(playlist.getTracks());
    }

    private static List<String> titlesOf(List<Track> tracks) {
        return tracks.stream().map(Track::getTitle).collect(Collectors.toList());
    }

    /** The window after 50 ms of frames (layout, and what waits behind it, needs a frame). */
    private View frame() {
        // The main looper is paused in these tests, so time must be advanced for queued frames and
        // posts to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity.getWindow().getDecorView();
    }

    /** The titles of the page's rows, top to bottom. */
    private List<String> titles(View page) {
        frame();
        RecyclerView list = page.findViewById(R.id.rcList);
        List<String> titles = new ArrayList<>();
        // Only the RecyclerView's attached children are read, so rows scrolled out of view are not
        // listed.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        return titles;
    }

    private static PlaylistManager manager() {
        return PlaylistManager.getInstance();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The list row under root that shows text. */
    private static View row(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs until the parent is a RecyclerView, giving the whole row item rather than its
        // text view.
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** The shown TextView with that text, or with no text the first ListView. */
    private static View find(View view, String text) {
        // Hidden views and their subtrees are skipped, so texts on pages behind the shown one
        // never match.
        if (!view.isShown())
            return null;
        // contentEquals compares as a CharSequence, so styled text matches too.
        if (text == null ? view instanceof ListView : view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static boolean isPicture(ImageView view) {
        // Placeholders report a positive resource id; a decoded picture reports none.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
    }

    /** A small picture in the storage. */
    private static File image() throws Exception {
        File file = new File(TestLibrary.musicDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 30 by 20 PNG, rewriting the same cover.png on each call.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A finger dragging the list down from its top edge. */
    private static void pullDown(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // DOWN at y 5, MOVE steps of 20 px down to 600, then UP at 700 ms: a drag long enough to
        // start the refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 20; y <= 600; y += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // The gesture starts the spinner. Robolectric runs view animations without drawing, so the
        // spinner never hears its animation end, where the refresh listener is called: end it here.
        assertTrue(((SwipeRefreshLayout) view).isRefreshing());
        // Child 1 of the layout is the view whose protected onAnimationEnd is called here through
        // reflection.
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(((ViewGroup) view).getChildAt(1));
        TestLibrary.settle();
    }
}
