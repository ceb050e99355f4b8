/*
 * Robolectric tests drive MainActivity and PlaybackService through the player. They cover the mini
 * and full player panel, the queue page, favourites with recently and most played, the sleep
 * timer, the equalizer pages, view intents from files and other apps' content links, denied
 * storage permission, and Back. Helpers keep the current activity and controller in fields, set by
 * start(), openWith() or a test. The choreographer is paused, so time moves only in run(): the
 * main looper advances in 16 ms frames and the sliding panel's scroll is computed each frame. What
 * plays is read from PlaybackService's static getters, and screen state is read from views by id.
 */
package com.syvavan.musicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.syvavan.musicplayer.fragment.PlayingFragment;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.PlaylistManager;
import com.syvavan.musicplayer.widget.cirlcebar.CircularSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The player panel, the queue page, favourites, the sleep timer, the equalizer and Back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Set by start(), by openWith() or directly by a test. Every helper works on this activity.
     */
    private MainActivity activity;
    /**
     * Kept so tests can recreate, finish or send a new intent to the same activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestLibrary.fourSongs();
    }

    @Test
    public void startingASongFillsTheMiniAndFullPlayer() {
        // Every source reports a 30 s length, so the full player ends at 00:30 and the ring moves
        // visibly over a few seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        start();
        play("Bravo");
        // The collapsed panel height is the 50 dp dimension, within half a pixel.
        assertEquals(activity.getResources().getDimension(R.dimen.size_50), activity.slidingPanel.getPanelHeight(), 0.5);
        assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
        assertEquals(List.of("Now playing", "Bravo", "Zed", "00:00", "00:30"), TestLibrary.shownTexts(view(R.id.llMain)));
        // The art's rotation is read before time moves; afterwards it must have grown.
        float angle = view(R.id.img_playing_song).getRotation();
        run(1000);
        assertEquals(List.of("Now playing", "Bravo", "Zed", "00:01", "00:30"), TestLibrary.shownTexts(view(R.id.llMain)));
        CircularSeekBar bar = (CircularSeekBar) view(R.id.cs_time_song);
        float progress = bar.getProgress();
        run(1000);
        assertEquals("00:02", text(R.id.txt_playing_progress));
        assertTrue(bar.getProgress() > progress);
        assertTrue(view(R.id.img_playing_song).getRotation() > angle);

        // The player's back arrow collapses it to the mini player, which keeps showing the song
        // and its art.
        tap(R.id.img_back);
        assertEquals(List.of("Bravo", "Zed"), TestLibrary.shownTexts(view(R.id.rl_mini_play)));
        assertNotNull(((ImageView) view(R.id.img_song_play)).getDrawable());
    }

    @Test
    public void panelButtonsPlayPauseSkipSeekRepeatAndShuffle() {
        start();
        play("Bravo");
        tap(R.id.play_play);
        assertFalse(PlaybackService.isPlaying());
        assertEquals(R.drawable.ic_play_play_white, icon(R.id.play_play));
        assertEquals(R.drawable.play_home_blue, icon(R.id.ivHomePlay));
        tap(R.id.ivHomePlay);
        assertTrue(PlaybackService.isPlaying());
        assertEquals(R.drawable.ic_play_pause_white, icon(R.id.play_play));
        assertEquals(R.drawable.ic_round_pause, icon(R.id.ivHomePlay));

        tap(R.id.play_next);
        assertEquals("Charlie", text(R.id.tvSongName));
        tap(R.id.play_previous);
        assertEquals("Bravo", text(R.id.tvSongName));

        // A drag on the ring to its right-hand point seeks to a quarter of the song.
        CircularSeekBar bar = (CircularSeekBar) view(R.id.cs_time_song);
        // The centre plus half the smaller side is the ring's outer edge. Moving 6 dp inward puts
        // the touch on the ring at its right-hand point, level with the centre.
        float x = bar.getWidth() / 2f + Math.min(bar.getWidth(), bar.getHeight()) / 2f
                - 6 * activity.getResources().getDisplayMetrics().density;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        run(100);
        // A quarter of the song plus the 100 ms that run(100) played afterwards. The 50 ms
        // tolerance covers run's 16 ms rounding; run(100) in fact plays 112 ms.
        assertEquals(TestLibrary.PLAY_MS / 4 + 100, PlaybackService.getPosition(), 50);

        // Each row gives the repeat mode expected after one more tap, its icon and its tint. The
        // modes cycle 1, 2, 0, and the off state goes back to the colorTitle tint.
        int[][] repeat = {{1, R.drawable.ic_play_repeat_white, R.color.cl_text},
                {2, R.drawable.ic_play_repeat_one_white, R.color.cl_text},
                {0, R.drawable.ic_play_repeat_white, R.color.colorTitle}};
        for (int[] step : repeat) {
            tap(R.id.play_repeat);
            assertEquals(step[0], PlaybackService.getRepeatMode());
            assertEquals(step[1], icon(R.id.play_repeat));
            assertEquals(color(step[2]), tint(R.id.play_repeat));
        }
        tap(R.id.play_suffle);
        assertEquals(1, PlaybackService.getShuffleMode());
        assertEquals(color(R.color.cl_text), tint(R.id.play_suffle));
        tap(R.id.play_suffle);
        assertEquals(0, PlaybackService.getShuffleMode());
        assertEquals(color(R.color.colorTitle), tint(R.id.play_suffle));
    }

    @Test
    public void endOfASongGoesOnByRepeatAndShuffle() {
        start();
        play("Alpha");
        run(TestLibrary.PLAY_MS);
        // Without repeat, the end of a song moves on to the next one in the list.
        assertPlaying("Bravo");
        play("Delta");
        run(TestLibrary.PLAY_MS);
        // Delta is last, so with repeat off playback stops, and the button shows play again.
        assertFalse("the last song ends the queue", PlaybackService.isPlaying());
        assertEquals(R.drawable.ic_play_play_white, icon(R.id.play_play));

        // Repeat mode 1: after play is tapped at the end of the queue, the queue wraps and Alpha
        // follows.
        tap(R.id.play_repeat);
        tap(R.id.play_play);
        run(TestLibrary.PLAY_MS);
        assertPlaying("Alpha");
        // Repeat mode 2 plays Alpha again when it ends.
        tap(R.id.play_repeat);
        run(TestLibrary.PLAY_MS);
        assertPlaying("Alpha");

        // The third tap sets repeat back to 0. With shuffle on, each ending must start a different
        // index, checked three times.
        tap(R.id.play_repeat);
        tap(R.id.play_suffle);
        for (int i = 0; i < 3; i++) {
            int before = PlaybackService.getCurrentIndex();
            run(TestLibrary.PLAY_MS);
            assertTrue(PlaybackService.isPlaying());
            assertNotEquals("shuffle plays another song", before, PlaybackService.getCurrentIndex());
        }
    }

    @Test
    public void queuePageListsPlaysAndRowMenusQueueNextOrLast() {
        start();
        play("Bravo");
        tap(R.id.img_back);
        tap(R.id.ivHomeQueue);
        PlayingFragment page = (PlayingFragment) page();
        // The queue page holds the whole list that was played from, in order.
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), titles(page.songs));
        RecyclerView rows = page.getView().findViewById(R.id.rcList);
        row(rows, "Charlie").performClick();
        run(100);
        assertPlaying("Charlie");
        // Play next inserts Alpha after the current song, Charlie at index 2, which gives A B C A
        // D. Add to queue appends Bravo, which gives A B C A D B.
        menu(row(rows, "Alpha"), R.id.mnuPlayNext);
        menu(row(rows, "Bravo"), R.id.mnuAddToQueue);
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Alpha", "Delta", "Bravo"), titles(PlaybackService.getPlaylist()));
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.frame_main).getVisibility());
        assertEquals(View.VISIBLE, activity.getViewPager().getVisibility());

        RecyclerView songs = list(activity.getViewPager(), "Delta");
        // The same menus work from the Songs tab. Delta is inserted after Charlie, giving A B C D
        // A D B, and then Charlie is appended.
        menu(row(songs, "Delta"), R.id.mnuPlayNext);
        menu(row(songs, "Charlie"), R.id.mnuAddToQueue);
        List<String> queue = List.of("Alpha", "Bravo", "Charlie", "Delta", "Alpha", "Delta", "Bravo", "Charlie");
        assertEquals(queue, titles(PlaybackService.getPlaylist()));
        tap(R.id.rl_mini_play);
        tap(R.id.ivPlayQueue);
        assertEquals(queue, titles(((PlayingFragment) page()).songs));
        // Next plays the Delta that was just inserted after Charlie, not the song that stood there
        // before.
        tap(R.id.play_next);
        assertPlaying("Delta");
    }

    @Test
    public void heartTogglesFavouriteAndStartsFillRecentAndMostPlayed() {
        start();
        play("Bravo");
        tap(R.id.ivFav);
        assertEquals(R.drawable.thumb_on, icon(R.id.ivFav));
        tap(R.id.play_next);
        // The heart shows the state of the current song: Charlie is not a favourite, and Bravo
        // stays one after previous.
        assertEquals(R.drawable.ic_favourite, icon(R.id.ivFav));
        tap(R.id.play_previous);
        assertEquals(R.drawable.thumb_on, icon(R.id.ivFav));
        assertEquals(List.of("Bravo"), titles(PlaylistManager.getInstance().getFavorites(activity).getTracks()));
        tap(R.id.ivFav);
        assertEquals(R.drawable.ic_favourite, icon(R.id.ivFav));
        assertEquals(List.of(), titles(PlaylistManager.getInstance().getFavorites(activity).getTracks()));

        // Only Bravo and Charlie were played. Bravo was started twice (play and previous), which
        // gives play counts 2 and 1 in that order.
        assertEquals(List.of("Bravo", "Charlie"), titles(PlaylistManager.getInstance().getRecentlyPlayed(activity).getTracks()));
        List<Track> most = PlaylistManager.getInstance().getMostPlayed(activity).getTracks();
        assertEquals(List.of("Bravo", "Charlie"), titles(most));
        assertEquals(List.of(2, 1), List.of(most.get(0).playCount, most.get(1).playCount));
    }

    @Test
    public void viewIntentPlaysTheFileAndTheNotificationReopensAndPlays() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlaybackService> service = openWith(
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(TestLibrary.musicDir(), "c.wav"))));
        assertPlaying("Charlie");
        assertEquals(List.of("Charlie", "Zed"), TestLibrary.shownTexts(view(R.id.rl_mini_play)));

        tap(R.id.ivHomePlay);
        assertFalse(PlaybackService.isPlaying());
        // The foreground notification carries the song title, and its content intent opens
        // MainActivity.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Charlie", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // Delivers the notification's intent to the running activity, as tapping the notification
        // would.
        controller.newIntent(tapped);
        run(100);
        // The service start that the activity requests is run by hand with a new start id. After
        // it, Charlie is playing again.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        run(100);
        assertPlaying("Charlie");
    }

    @Test
    public void viewIntentWithAnotherAppsFileProviderLinkPlaysTheFile() {
        // Registers the provider under another app's authority, so the content link resolves to
        // it.
        Robolectric.setupContentProvider(SharedFileProvider.class, "other.app.files");
        Uri link = Uri.parse("content://other.app.files/shared/c.wav");
        // The player can read the file only through the link.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(link.toString()))
                ? new ShadowMediaPlayer.MediaInfo(TestLibrary.PLAY_MS, 0) : null);
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(link, "audio/x-wav")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The app's manifest must route a view intent for this audio link to MainActivity.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        openWith(open);
        // The provider offers no tags, so the song's title is the display name the provider
        // reports.
        assertPlaying("c.wav");
    }

    @Test
    public void sleepTimerSetsMinutesArmsTheQuitAlarmCountsDownCancelsAndStops() {
        // A 10-minute song, so the song does not end while the timer is being checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        start();
        play("Bravo");
        MaterialDialog dialog = sleepTimer();
        TextView minutes = dialog.getCustomView().findViewById(R.id.timer_display);
        SeekBar bar = dialog.getCustomView().findViewById(R.id.seek_arc);
        assertEquals("30 min", minutes.getText().toString());
        assertEquals(30, bar.getProgress());
        // Dragged to the start, it stops at one minute.
        touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f);
        assertEquals("1 min", minutes.getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        run(100);
        assertEquals("Sleep timer set for 1 minutes", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The quit alarm is an elapsed-realtime wakeup due one minute after the set, with 500 ms
        // of tolerance.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime, 500);

        dialog = sleepTimer();
        run(1000);
        assertEquals("1 min", ((TextView) dialog.getCustomView().findViewById(R.id.timer_display)).getText().toString());
        // After one second the neutral button counts down from 01:00, so it reads 00:5x.
        assertTrue(dialog.getActionButton(DialogAction.NEUTRAL).getText().toString().startsWith("Cancel timer (00:5"));
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        run(100);
        assertEquals("Sleep timer canceled", ShadowToast.getTextOfLatestToast());
        // Cancelling removes the alarm.
        assertNull(alarms.peekNextScheduledAlarm());

        sleepTimer().getActionButton(DialogAction.POSITIVE).performClick();
        run(100);
        // The alarm's saved intent is delivered to a freshly built service, as the alarm firing
        // would deliver it. Playback stops and the play icon returns. Play still resumes Bravo
        // afterwards.
        Intent quit = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertTrue(PlaybackService.isPlaying());
        Robolectric.buildService(PlaybackService.class, quit).create().startCommand(0, 1);
        run(100);
        assertFalse(PlaybackService.isPlaying());
        assertEquals(R.drawable.ic_play_play_white, icon(R.id.play_play));
        tap(R.id.play_play);
        assertPlaying("Bravo");
    }

    @Test
    public void everyEqualizerButtonOpensOneSliderPerBandOfThePlayersSession() throws Exception {
        start();
        play("Bravo");
        List<View> buttons = new ArrayList<>();
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) activity.getViewPager().getAdapter();
        // The equalizer button of each of the five tabs, taken from each tab's page after
        // switching to it.
        for (int i = 0; i < 5; i++) {
            activity.getBottomNavigation().findViewById(activity.getBottomNavigation().getMenuItemId(i)).performClick();
            run(100);
            buttons.add(tabs.getItem(i).getView().findViewById(R.id.ivEqualizer));
        }
        buttons.add(view(R.id.llMain).findViewById(R.id.ivEqualizer));
        for (View button : buttons) {
            // Closes any page already open in frame_main, so every button opens the equalizer from
            // the same state.
            activity.collapseExtraPages();
            button.performClick();
            run(100);
            List<SeekBar> sliders = new ArrayList<>();
            collect(page().getView(), SeekBar.class, sliders);
            // Read from the page's own fields, since Robolectric's Equalizer keeps no session.
            Equalizer equalizer = (Equalizer) field(page(), "equalizer");
            assertEquals(View.VISIBLE, view(R.id.frame_main).getVisibility());
            assertEquals(PlaybackService.getAudioSessionId(), field(page(), "audioSessionId"));
            assertEquals(equalizer.getNumberOfBands(), sliders.size());
            // The top of the second slider must set band 1 to the highest level of the range.
            sliders.get(1).setProgress(sliders.get(1).getMax());
            assertEquals(equalizer.getBandLevelRange()[1], equalizer.getBandLevel((short) 1));
        }
    }

    @Test
    public void deniedStorageIsToldAndThePlayerStillWorks() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowChoreographer.setPaused(true);
        // Lets the permission request be made, then answers it with a denial for every permission
        // asked.
        run(500);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // The denial is reported in a toast, yet the songs still list and play.
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        play("Bravo");
        assertEquals("Bravo", text(R.id.tvSongName));
        tap(R.id.play_play);
        assertFalse(PlaybackService.isPlaying());
    }

    @Test
    public void aClosedScreenLeavesNoProgressTickBehind() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowChoreographer.setPaused(true);
        play("Bravo");
        controller.pause().stop().destroy();
        // After destroy, no progress update is still queued on the activity's handler.
        assertFalse(activity.mHandler.hasCallbacks(activity.updateProgressRunnable));
    }

    @Test
    public void backCollapsesThePanelThenClosesThePageThenLeaves() {
        start();
        play("Bravo");
        tap(R.id.img_back);
        tap(R.id.ivHomeQueue);
        tap(R.id.rl_mini_play);
        assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
        // The first Back collapses the expanded panel but keeps the queue page open.
        activity.onBackPressed();
        run(500);
        assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());
        assertEquals(View.VISIBLE, view(R.id.frame_main).getVisibility());
        assertFalse(activity.isFinishing());
        // The second Back closes the queue page, and only the third finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.frame_main).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void start() {
        activity = TestLibrary.start();
        // Frames, and the posts queued behind a layout, run only as the clock moves: see run().
        ShadowChoreographer.setPaused(true);
    }

    /** MainActivity started by another app's intent, and the playback service it starts. */
    private ServiceController<PlaybackService> openWith(Intent open) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class, open).setup();
        activity = controller.get();
        ShadowChoreographer.setPaused(true);
        run(500);
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        run(100);
        return service;
    }

    /** Another app's FileProvider: its query answers only the openable columns. */
    public static class SharedFileProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(TestLibrary.musicDir(), uri.getLastPathSegment());
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (String column : projection)
                if (OpenableColumns.DISPLAY_NAME.equals(column) || OpenableColumns.SIZE.equals(column)) {
                    columns.add(column);
                    // The cast keeps the size a Long in a ternary whose other branch is a String.
                    values.add(OpenableColumns.SIZE.equals(column) ? (Object) file.length() : file.getName());
                }
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]), 1);
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every link is given the same WAV type that the view intent carries.
            return "audio/x-wav";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update return 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the song's row on the Songs tab; the panel slides up over the next frames. */
    private void play(String title) {
        activity.getBottomNavigation().findViewById(activity.getBottomNavigation().getMenuItemId(1)).performClick();
        // Songs load on background threads, so the code waits until a shown list has the title
        // before tapping its row.
        await("songs listed", () -> list(activity.getViewPager(), title) != null);
        row(list(activity.getViewPager(), title), title).performClick();
        // Half a second lets playback start and the panel slide up before the check.
        run(500);
        assertPlaying(title);
    }

    /**
     * Lets ms pass frame by frame. Robolectric draws nothing, so each frame also moves the
     * panel's slide as drawing it would.
     */
    private void run(int ms) {
        // Steps of 16 ms, so the time is rounded up to whole frames: run(100) runs 7 frames, 112
        // ms. The panel scroll is computed after each frame.
        for (int i = 0; i < ms; i += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.slidingPanel.computeScroll();
        }
    }

    /** Runs frames until the condition holds (the loaders run on background threads). */
    private void await(String what, BooleanSupplier condition) {
        // At most 200 rounds of one frame plus a 20 ms real sleep, so background threads can
        // progress; the condition is then asserted.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(16);
            LockSupport.parkNanos(20_000_000);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private void tap(int id) {
        view(id).performClick();
        // Each tap is followed by 500 ms of frames for animations and the posts they queue.
        run(500);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int tint(int id) {
        // The default colour of the icon's tint list, compared with the colour resources the tests
        // expect.
        return ((ImageView) view(id)).getImageTintList().getDefaultColor();
    }

    private int icon(int id) {
        // The drawable resource id the icon was created from, so icons are compared by resource
        // id.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    private static void assertPlaying(String title) {
        assertEquals(title, PlaybackService.getCurrentSong().getTitle());
        assertTrue(PlaybackService.isPlaying());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now, and meta state is 0. The event goes through the
        // view's normal touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private MaterialDialog sleepTimer() {
        // The sleep timer is an item in the full player's "more" menu, and the dialog it opens is
        // the latest one shown.
        menu(view(R.id.llMain), R.id.mnuSleepTimer);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the "more" button under root, then the item of the popup menu it shows. */
    private void menu(View root, int itemId) {
        root.findViewById(R.id.ivMore).performClick();
        run(100);
        List<ListView> lists = new ArrayList<>();
        collect(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, lists);
        // The first ListView in the latest popup window holds the menu items.
        ListView items = lists.get(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // Unlike the click in the lyrics tests, this one passes the row view and the
                // adapter's item id, then runs 300 ms for the menu's action.
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                run(300);
                return;
            }
        throw new AssertionError("no menu item " + itemId);
    }

    private static List<String> titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks)
            titles.add(track.getTitle());
        return titles;
    }

    /** The equalizer page's own (Robolectric's Equalizer keeps no session). */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, not in its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Parent before children, with the root itself included, so lists come out in screen-tree
        // order.
        if (type.isInstance(view))
            found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestLibrary.shownTexts(list.getChildAt(i)).contains(title))
                return list.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    /** The list on screen under view that shows title. */
    private static RecyclerView list(View view, String title) {
        List<RecyclerView> lists = new ArrayList<>();
        collect(view, RecyclerView.class, lists);
        for (RecyclerView list : lists)
            if (list.isShown() && TestLibrary.shownTexts(list).contains(title))
                return list;
        return null;
    }
}
