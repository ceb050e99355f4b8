package com.syvavan.musicplayer;

import static com.syvavan.musicplayer.DetailPagesTest.fragment;
import static com.syvavan.musicplayer.DetailPagesTest.list;
import static com.syvavan.musicplayer.DetailPagesTest.menu;
import static com.syvavan.musicplayer.DetailPagesTest.openFromTab;
import static com.syvavan.musicplayer.DetailPagesTest.queueTitles;
import static com.syvavan.musicplayer.DetailPagesTest.row;
import static com.syvavan.musicplayer.DetailPagesTest.search;
import static com.syvavan.musicplayer.DetailPagesTest.settle;
import static com.syvavan.musicplayer.DetailPagesTest.sort;
import static com.syvavan.musicplayer.DetailPagesTest.tab;
import static com.syvavan.musicplayer.DetailPagesTest.titles;
import static com.syvavan.musicplayer.DetailPagesTest.waitForTitles;
import static com.syvavan.musicplayer.DetailPagesTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.dialogs.PlaylistDialog;
import com.syvavan.musicplayer.fragment.AlbumFragment;
import com.syvavan.musicplayer.fragment.ArtistFragment;
import com.syvavan.musicplayer.fragment.FolderFragment;
import com.syvavan.musicplayer.fragment.LyricsPlayerFragment;
import com.syvavan.musicplayer.fragment.PlaylistFragment;
import com.syvavan.musicplayer.fragment.SongsFragment;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;

import hostmedia.MediaLibraryProvider;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The song row menus of every list, and the album and artist row menus. */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        DetailPagesTest.library();
        activity = TestLibrary.start();
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void shareSendsTheSongsFileFromEveryList() {
        RecyclerView songs = songsTab();
        menu(row(songs, "Bravo"), R.id.mnuShare);
        assertSends("b.wav");

        row(songs, "Alpha").performClick();
        activity.findViewById(R.id.play_play).performClick();
        menu(activity.findViewById(R.id.llMain), R.id.mnuShare);
        assertSends("a.wav");
        activity.findViewById(R.id.ivFav).performClick();

        Fragment album = openFromTab(activity, 3, AlbumFragment.class, "Mix");
        menu(row(list(album), "Delta"), R.id.mnuShare);
        assertSends("d.wav");
        activity.collapseExtraPages();

        Fragment artist = openFromTab(activity, 2, ArtistFragment.class, "Kim");
        menu(row(list(artist), "Charlie"), R.id.mnuShare);
        assertSends("c.wav");
        activity.collapseExtraPages();

        Fragment playlist = openFromTab(activity, 0, PlaylistFragment.class, "Favourite");
        waitForTitles(playlist, List.of("Alpha"));
        menu(row(list(playlist), "Alpha"), R.id.mnuShare);
        assertSends("a.wav");
        activity.collapseExtraPages();

        RecyclerView files = musicFolder();
        menu(row(files, "e.wav"), R.id.mnuShare);
        assertSends("e.wav");
    }

    @Test
    public void setAsRingtoneMakesTheSongTheDefaultRingtone() {
        menu(row(songsTab(), "Charlie"), R.id.mnuSetAsRingtone);
        assertEquals(mediaUri("c.wav"), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals("1", column("c.wav", MediaStore.Audio.Media.IS_RINGTONE));
    }

    @Test
    public void ringtoneIsTheTappedRowsSongInFolderSortedAlbumAndPlayer() throws Exception {
        File live = new File(TestLibrary.musicDir(), "Live");
        live.mkdirs();
        TestLibrary.makeSong(live, "f.wav", "Foxtrot", "Kim", "Live", 2001, 1);
        MediaLibraryProvider.scanFolder(activity, live);
        RecyclerView files = musicFolder();
        assertEquals("Live", TestLibrary.shownTexts(files).get(1));
        menu(row(files, "d.wav"), R.id.mnuSetAsRingtone);
        assertEquals(mediaUri("d.wav"), ringtone());

        Fragment album = openFromTab(activity, 3, AlbumFragment.class, "Mix");
        sort(album, R.id.sort_order_desc);
        assertEquals(List.of("Echo", "Delta", "Alpha"), titles(album));
        menu(row(list(album), "Echo"), R.id.mnuSetAsRingtone);
        assertEquals(mediaUri("e.wav"), ringtone());

        row(list(album), "Alpha").performClick();
        activity.findViewById(R.id.play_play).performClick();
        menu(activity.findViewById(R.id.llMain), R.id.mnuSetAsRingtone);
        assertEquals(mediaUri("a.wav"), ringtone());
    }

    @Test
    public void editTagsWritesTheFileAndTheLibraryAndTheListsShowIt() throws Exception {
        RecyclerView songs = songsTab();
        menu(row(songs, "Bravo"), R.id.mnuEditTags);
        editTags(new String[] {"Bravo", "Solo", "Kim"}, new String[] {"Bravo Two", "Duo", "Max"});

        Tag tag = AudioFileIO.read(song("b.wav")).getTag();
        assertEquals(List.of("Bravo Two", "Duo", "Max"),
                List.of(tag.getFirst(FieldKey.TITLE), tag.getFirst(FieldKey.ALBUM), tag.getFirst(FieldKey.ARTIST)));
        assertEquals(List.of("Bravo Two", "Duo", "Max"), List.of(column("b.wav", "title"), column("b.wav", "album"),
                column("b.wav", "artist")));
        waitUntil("songs list", () -> row(songs, "Bravo Two") != null);
        assertTrue(TestLibrary.shownTexts(row(songs, "Bravo Two")).contains("Max"));
        tab(activity, 3);
        waitUntil("albums", () -> row(list(fragment(activity, AlbumFragment.class)), "Duo") != null);
        tab(activity, 2);
        waitUntil("artists", () -> row(list(fragment(activity, ArtistFragment.class)), "Max") != null);
    }

    @Test
    public void tagEditsAndDeletesOnTheAlbumAndArtistPagesShowThereAndLast() {
        Fragment album = openFromTab(activity, 3, AlbumFragment.class, "Mix");
        menu(row(list(album), "Delta"), R.id.mnuEditTags);
        editTags(new String[] {"Delta", "Mix", "Ann"}, new String[] {"Delta Two", "Mix", "Ann"});
        waitForTitles(album, List.of("Alpha", "Delta Two", "Echo"));

        search(album, "e");
        menu(row(list(album), "Echo"), R.id.mnuDelete);
        waitUntil("deleted", () -> !titles(album).contains("Echo"));
        album.getView().findViewById(R.id.btn_search_close).performClick();
        waitForTitles(album, List.of("Alpha", "Delta Two"));
        assertFalse(song("e.wav").exists());
        activity.collapseExtraPages();

        Fragment artist = openFromTab(activity, 2, ArtistFragment.class, "Kim");
        waitForTitles(artist, List.of("Bravo", "Charlie"));
        menu(row(list(artist), "Bravo"), R.id.mnuEditTags);
        editTags(new String[] {"Bravo", "Solo", "Kim"}, new String[] {"Bravo Two", "Solo", "Kim"});
        waitForTitles(artist, List.of("Bravo Two", "Charlie"));
        search(artist, "a");
        menu(row(list(artist), "Charlie"), R.id.mnuDelete);
        waitUntil("deleted", () -> !titles(artist).contains("Charlie"));
        artist.getView().findViewById(R.id.btn_search_close).performClick();
        waitForTitles(artist, List.of("Bravo Two"));
    }

    @Test
    public void deleteRemovesTheFileAndItsLibraryRowAndTheSongLeavesTheLists() {
        RecyclerView songs = songsTab();
        row(songs, "Bravo").performClick();
        activity.findViewById(R.id.play_play).performClick();
        activity.findViewById(R.id.ivFav).performClick();
        menu(row(songs, "Delta"), R.id.mnuDelete);
        assertFalse(song("d.wav").exists());
        assertNull(column("d.wav", "title"));
        waitUntil("songs list", () -> row(songs, "Delta") == null && row(songs, "Echo") != null);
        Fragment album = openFromTab(activity, 3, AlbumFragment.class, "Mix");
        waitForTitles(album, List.of("Alpha", "Echo"));
        activity.collapseExtraPages();
        tab(activity, 2);
        RecyclerView artists = list(fragment(activity, ArtistFragment.class));
        waitUntil("artists", () -> row(artists, "Kim") != null && row(artists, "Ann") == null);

        Fragment playlist = openFromTab(activity, 0, PlaylistFragment.class, "Favourite");
        menu(row(list(playlist), "Bravo"), R.id.mnuDelete);
        assertFalse(song("b.wav").exists());
        waitUntil("playlist", () -> titles(playlist).isEmpty());
    }

    @Test
    public void addToPlaylistAndPlayWithScrollingLyricsFromASongRow() {
        RecyclerView songs = songsTab();
        menu(row(songs, "Charlie"), R.id.mnuAddToPlaylist);
        assertEquals(List.of("Charlie"), playlistDialogSongs());

        menu(row(songs, "Echo"), R.id.mnuPlayWithScrollingLyric);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LyricsPlayerFragment);
    }

    @Test
    public void albumRowMenuPlaysQueuesSharesAndRenamesAllItsSongs() throws Exception {
        tab(activity, 3);
        RecyclerView albums = list(fragment(activity, AlbumFragment.class));
        waitUntil("albums", () -> row(albums, "Mix") != null);
        rowMenuPlaysAndQueues(albums, "Mix", "Solo", List.of("Alpha", "Delta", "Echo"), "Bravo");
        assertEquals(Set.of("a.wav", "d.wav", "e.wav"), sharedFiles());

        menu(row(albums, "Mix"), R.id.mnuEditTags);
        settle();
        editTags(new String[] {null, "Mix", null}, new String[] {null, "Blend", null});
        for (String name : List.of("a.wav", "d.wav", "e.wav"))
            assertEquals("Blend", AudioFileIO.read(song(name)).getTag().getFirst(FieldKey.ALBUM));
        assertEquals("Blend", column("e.wav", "album"));
        waitUntil("renamed", () -> row(albums, "Blend") != null && row(albums, "Mix") == null);
    }

    @Test
    public void artistRowMenuPlaysQueuesSharesAndRenamesAllItsSongs() throws Exception {
        tab(activity, 2);
        RecyclerView artists = list(fragment(activity, ArtistFragment.class));
        waitUntil("artists", () -> row(artists, "Kim") != null);
        rowMenuPlaysAndQueues(artists, "Kim", "Lee", List.of("Bravo", "Charlie", "Echo"), "Alpha");
        assertEquals(Set.of("b.wav", "c.wav", "e.wav"), sharedFiles());

        menu(row(artists, "Kim"), R.id.mnuEditTags);
        settle();
        editTags(new String[] {null, null, "Kim"}, new String[] {null, null, "Kay"});
        for (String name : List.of("b.wav", "c.wav", "e.wav"))
            assertEquals("Kay", AudioFileIO.read(song(name)).getTag().getFirst(FieldKey.ARTIST));
        assertEquals("Kay", column("c.wav", "artist"));
        waitUntil("renamed", () -> row(artists, "Kay") != null && row(artists, "Kim") == null);
    }

    /**
     * Play, play next (after the one song of other), shuffle, add to queue and add to playlist
     * from the row menu of name, whose songs are titles; the share chooser is left started.
     */
    private void rowMenuPlaysAndQueues(RecyclerView rows, String name, String other, List<String> titles, String otherTitle) {
        menu(row(rows, name), R.id.mnuPlay);
        waitUntil("played", () -> titles.equals(queueTitles()));
        assertEquals(titles.get(0), PlaybackService.getCurrentSong().getTitle());
        activity.findViewById(R.id.play_play).performClick();

        menu(row(rows, other), R.id.mnuPlay);
        waitUntil("other played", () -> List.of(otherTitle).equals(queueTitles()));
        activity.findViewById(R.id.play_play).performClick();
        menu(row(rows, name), R.id.mnuAddToQueue);
        List<String> queued = new ArrayList<>(List.of(otherTitle));
        queued.addAll(titles);
        waitUntil("queued", () -> queued.equals(queueTitles()));
        menu(row(rows, other), R.id.mnuPlayNext);
        queued.add(1, otherTitle);
        waitUntil("next", () -> queued.equals(queueTitles()));

        menu(row(rows, name), R.id.mnuShuffle);
        waitUntil("shuffled", () -> queueTitles().size() == titles.size());
        assertEquals(new HashSet<>(titles), new HashSet<>(queueTitles()));
        activity.findViewById(R.id.play_play).performClick();

        menu(row(rows, name), R.id.mnuAddToPlaylist);
        waitUntil("dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("ADD_TO_PLAYLIST") != null);
        assertEquals(titles, playlistDialogSongs());
        ((PlaylistDialog) activity.getSupportFragmentManager().findFragmentByTag("ADD_TO_PLAYLIST")).dismiss();
        settle();

        menu(row(rows, name), R.id.mnuShare);
    }

    // ---- helpers ----

    private RecyclerView songsTab() {
        tab(activity, 1);
        RecyclerView songs = list(fragment(activity, SongsFragment.class));
        waitUntil("songs", () -> row(songs, "Bravo") != null);
        return songs;
    }

    /** The Folders tab opened on Music/. */
    private RecyclerView musicFolder() {
        tab(activity, 4);
        RecyclerView files = fragment(activity, FolderFragment.class).findViewById(R.id.rcFile);
        waitUntil("folders", () -> row(files, "Music") != null);
        row(files, "Music").performClick();
        settle();
        return files;
    }

    private static File song(String name) {
        return new File(TestLibrary.musicDir(), name);
    }

    /** A column of the song's media-library row, or null when there is none. */
    private String column(String file, String name) {
        try (Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {name}, "_data=?", new String[] {song(file).getPath()}, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    private Uri mediaUri(String file) {
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, column(file, "_id"));
    }

    private Uri ringtone() {
        return RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
    }

    /** The next started activity is a chooser sending exactly this song's file. */
    private void assertSends(String file) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        leaveProcess(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(song(file)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The chooser leaves the app as on a device, which stops an app targeting 24 or later that
     * hands out a file:// link.
     */
    private void leaveProcess(Intent chooser) {
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N)
            StrictMode.enableDeathOnFileUriExposure();
        chooser.prepareToLeaveProcess(activity);
    }

    /** The names of the files a share of several songs sends. */
    private Set<String> sharedFiles() {
        waitUntil("chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        leaveProcess(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        Set<String> names = new HashSet<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("file", uri.getScheme());
            names.add(new File(uri.getPath()).getName());
        }
        return names;
    }

    private List<String> playlistDialogSongs() {
        settle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ADD_TO_PLAYLIST");
        assertTrue(dialog instanceof PlaylistDialog);
        assertTrue(((PlaylistDialog) dialog).getDialog().isShowing());
        List<String> titles = new ArrayList<>();
        for (Track track : dialog.requireArguments().<Track>getParcelableArrayList("songs"))
            titles.add(track.getTitle());
        return titles;
    }

    /** The tag editor shows the fields shown (title, album, artist; null: hidden); saves them as typed. */
    private void editTags(String[] shown, String[] typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        int[] ids = {R.id.etTagTitle, R.id.etTagAlbum, R.id.etTagArtist};
        for (int i = 0; i < 3; i++) {
            EditText field = dialog.findViewById(ids[i]);
            assertEquals(shown[i] == null ? View.GONE : View.VISIBLE, field.getVisibility());
            if (shown[i] != null) {
                assertEquals(shown[i], field.getText().toString());
                field.setText(typed[i]);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
