package com.syvavan.musicplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.syvavan.musicplayer.App;
import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.dialogs.PlaybackListener;
import com.syvavan.musicplayer.events.NextSongEvent;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.player.MediaPlayerImpl;
import com.syvavan.musicplayer.service.player.Player;
import com.syvavan.musicplayer.util.PlaylistManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Plays the queue. The queue, the modes and the player are static, so the static methods work in
 * the app's process at once, whether or not the service runs; they reach the application through
 * App.getInstance(). All of it runs on the main thread, and listeners are called there. The
 * service itself only holds the notification (in the foreground while playing) and takes the
 * play and quit actions.
 */
public class PlaybackService extends Service {
    /**
     * onStartCommand matches these strings exactly.
     */
    public static final String ACTION_QUIT = "com.ldt.musicr.quitservice";
    public static final String ACTION_PLAY = "com.ldt.musicr.play";
    private static final String ACTION_OPEN = "com.ldt.musicr.on_click_notification";
    private static final String CHANNEL_ID = "playback";
    /**
     * The same id every time, so each startForeground replaces the single notification.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Change kinds passed to notifyListeners, one per listener callback.
     */
    private static final int QUEUE = 0, META = 1, PLAY_STATE = 2, REPEAT = 3, SHUFFLE = 4, MEDIA_STORE = 5;

    private static ArrayList<Track> playlist = new ArrayList<>();
    /**
     * -1 means there is no current track; otherwise this indexes playlist.
     */
    private static int currentIndex = -1;
    /** 0 off, 1 all, 2 one. */
    private static int repeatMode = 0;
    /**
     * Only 1 counts as shuffle on; any other value plays in order.
     */
    private static int shuffleMode = 0;
    private static Player player;
    private static PlaybackService instance;
    private static final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    private static final Random random = new Random();

    /**
     * The handler is on the main looper, so onChange and the listeners run on the main thread.
     */
    private static final ContentObserver mediaStoreObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            notifyListeners(MEDIA_STORE);
        }
    };

    /**
     * Created on first use, and again after a quit has released and cleared it.
     */
    private static Player player() {
        if (player == null) {
            player = new MediaPlayerImpl();
            player.setListener(new Player.PlayerListener() {
                @Override
                public void onCompletion() {
                    onTrackEnd();
                }

                @Override
                public void onError() {
                    notifyListeners(PLAY_STATE);
                    updateService();
                }
            });
        }
        return player;
    }

    public static void addListener(PlaybackListener listener) {
        // The media library is watched while anyone listens.
        if (listeners.isEmpty())
            App.getInstance().getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver);
        listeners.add(listener);
    }

    public static void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty())
            App.getInstance().getContentResolver().unregisterContentObserver(mediaStoreObserver);
    }

    /**
     * Tells those listening now; one that starts listening later reads the state itself.
     */
    private static void notifyListeners(final int change) {
        // The copy fixes who is told now. Posting makes the calls run after the current change has
        // finished, never inside it.
        final ArrayList<PlaybackListener> targets = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener : targets) {
                    switch (change) {
                        case QUEUE:
                            listener.onQueueChanged();
                            break;
                        case META:
                            listener.onPlayingMetaChanged();
                            break;
                        case PLAY_STATE:
                            listener.onPlayStateChanged();
                            break;
                        case REPEAT:
                            listener.onRepeatModeChanged();
                            break;
                        case SHUFFLE:
                            listener.onShuffleModeChanged();
                            break;
                        case MEDIA_STORE:
                            listener.onMediaStoreChanged();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Brings the notification up to date, starting the service for it once playback starts.
     */
    private static void updateService() {
        if (instance != null)
            instance.showNotification();
        else if (isPlaying())
            ContextCompat.startForegroundService(App.getInstance(), new Intent(App.getInstance(), PlaybackService.class));
    }

    private static void openTrack(int index, boolean play) {
        currentIndex = index;
        Player p = player();
        // If prepare fails, nothing starts, yet the index moves and listeners are still told.
        if (p.prepare(getCurrentSong().getArtist()) && play)
            p.start();
        // Runs on every open, repeats of the same track included.
        PlaylistManager.getInstance().updateRecentAndMostPlayed(App.getInstance());
        // Sticky, so a subscriber that registers later still gets the last one.
        EventBus.getDefault().postSticky(new NextSongEvent());
        notifyListeners(META);
        notifyListeners(PLAY_STATE);
        updateService();
    }

    /**
     * At the end of a track: repeat one plays it again, shuffle a random other track, otherwise
     * the next one; after the last, repeat all wraps and repeat off stops.
     */
    private static void onTrackEnd() {
        // Repeat one wins over shuffle and plays the same index again.
        if (repeatMode == 2)
            openTrack(currentIndex, true);
        else if (shuffleMode == 1)
            openTrack(randomOtherIndex(), true);
        else if (currentIndex + 1 < playlist.size())
            openTrack(currentIndex + 1, true);
        else if (repeatMode == 1)
            openTrack(0, true);
        else {
            notifyListeners(PLAY_STATE);
            updateService();
        }
    }

    private static int randomOtherIndex() {
        if (playlist.size() < 2)
            return 0;
        // Picks from size - 1 slots and skips the current index. With 5 tracks and current 2,
        // picks 0 and 1 stay and 2 and 3 become 3 and 4.
        int index = random.nextInt(playlist.size() - 1);
        return index >= currentIndex ? index + 1 : index;
    }

    private static ArrayList<Track> withoutNulls(ArrayList<Track> list) {
        ArrayList<Track> copy = new ArrayList<>();
        for (Track track : list) {
            if (track != null)
                copy.add(track);
        }
        return copy;
    }

    public static Track getCurrentSong() {
        // Track.EMPTY stands for no current track, so callers never get null.
        return currentIndex == -1 ? Track.EMPTY : playlist.get(currentIndex);
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The current track's queue index: the cycled placeholder number its row shows.
     */
    public static int getPlaceholderIndex() {
        // Returns the same value as getCurrentIndex.
        return currentIndex;
    }

    public static ArrayList<Track> getPlaylist() {
        return playlist;
    }

    /**
     * Makes a copy of list, without its null entries, the queue; index points into list.
     */
    public static void playSongs(ArrayList<Track> list, int index, boolean play) {
        int skipped = 0;
        // Counting the nulls before index keeps it on the same track in the filtered copy: [a,
        // null, b] at index 2 becomes 1.
        for (int i = 0; i < index; i++) {
            if (list.get(i) == null)
                skipped++;
        }
        playlist = withoutNulls(list);
        notifyListeners(QUEUE);
        if (playlist.isEmpty()) {
            // An empty list clears the current track and leaves the player as it is.
            currentIndex = -1;
            return;
        }
        openTrack(index - skipped, play);
    }

    public static void shufflePlay(ArrayList<Track> list, boolean play) {
        ArrayList<Track> shuffled = withoutNulls(list);
        Collections.shuffle(shuffled, random);
        // The copy has no nulls, so index 0 is the first shuffled track.
        playSongs(shuffled, 0, play);
    }

    public static void playNext(Track track) {
        // Goes right after the current track, or to the front when there is none. currentIndex
        // still points at the same track.
        playlist.add(currentIndex + 1, track);
        notifyListeners(QUEUE);
    }

    public static void playNext(ArrayList<Track> list) {
        playlist.addAll(currentIndex + 1, withoutNulls(list));
        notifyListeners(QUEUE);
    }

    public static void addToQueue(Track track) {
        playlist.add(track);
        notifyListeners(QUEUE);
    }

    public static void addToQueue(ArrayList<Track> list) {
        playlist.addAll(withoutNulls(list));
        notifyListeners(QUEUE);
    }

    /**
     * Queues the file a VIEW intent opened as a one-song queue, with its tags from the media
     * library when it is there. It is loaded, not started.
     */
    public static void playFile(Uri uri) {
        // A file URI is kept as a path, to match the DATA column; any other URI is kept as its
        // string.
        String data = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        // Used when the media library has no row, with the last path segment as title.
        Track track = new Track(0, uri.getLastPathSegment(), "", data, "", "", "", 0, 0, 0, 0);
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST_ID};
        // File URIs are looked up by path in the media library; other URIs are queried directly.
        Cursor cursor = "file".equals(uri.getScheme())
                ? App.getInstance().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + "=?", new String[]{uri.getPath()}, null)
                : App.getInstance().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            // Another app's link (a FileProvider's) answers none of the media library's columns.
            if (cursor.getColumnCount() == projection.length && cursor.moveToFirst())
                track = new Track(cursor.getInt(0), cursor.getString(1), cursor.getString(4), cursor.getString(2),
                        cursor.getString(3), "", cursor.getString(5), cursor.getLong(6), 0, cursor.getLong(7), 0);
            cursor.close();
        }
        ArrayList<Track> list = new ArrayList<>();
        list.add(track);
        playSongs(list, 0, false);
    }

    /**
     * Plays the current track; with none, the queue from its start.
     */
    public static void play() {
        if (currentIndex == -1) {
            if (!playlist.isEmpty())
                openTrack(0, true);
            return;
        }
        Player p = player();
        // After a quit the player is new and has nothing loaded.
        if (p.getState() == Player.STATE_IDLE || p.getState() == Player.STATE_ERROR)
            p.prepare(getCurrentSong().getArtist());
        // Listeners and the notification change only if start succeeds.
        if (p.start()) {
            notifyListeners(PLAY_STATE);
            updateService();
        }
    }

    public static void pause() {
        if (!isPlaying())
            return;
        // isPlaying returned true, so player is not null here.
        player.pause();
        notifyListeners(PLAY_STATE);
        updateService();
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Skips: a random other track in shuffle mode, else the next one, wrapping after the last.
     */
    public static void playNext() {
        if (playlist.isEmpty())
            return;
        // The last track wraps to 0: index 4 of 5 goes to 0, and with no current track playback
        // starts at 0.
        openTrack(shuffleMode == 1 ? randomOtherIndex() : (currentIndex + 1) % playlist.size(), true);
    }

    public static void playPrevious() {
        if (playlist.isEmpty())
            return;
        // From the first track, or with none, goes to the last one.
        openTrack(currentIndex <= 0 ? playlist.size() - 1 : currentIndex - 1, true);
    }

    public static void seekTo(int ms) {
        // These create the player when needed, so they work before any playback.
        player().seekTo(ms);
    }

    public static int getPosition() {
        return player().getCurrentPosition();
    }

    public static int getDurationMs() {
        return player().getDuration();
    }

    public static int getAudioSessionId() {
        return player().getAudioSessionId();
    }

    public static int getRepeatMode() {
        return repeatMode;
    }

    /**
     * off, all, one, off...
     */
    public static void cycleRepeatMode() {
        // Cycles 0, 1, 2, 0.
        repeatMode = (repeatMode + 1) % 3;
        notifyListeners(REPEAT);
    }

    public static int getShuffleMode() {
        return shuffleMode;
    }

    public static void setShuffleMode(int mode) {
        // Stored as given, with no check.
        shuffleMode = mode;
        notifyListeners(SHUFFLE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and cleared in onDestroy; updateService uses it to tell whether the service is
        // running.
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from Oreo on. Low importance posts without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_QUIT.equals(intent.getAction())) {
            if (player != null) {
                // The queue and index are static and stay. A later play() prepares the new player
                // again.
                player.release();
                player = null;
            }
            // Told after the release, so isPlaying reads false.
            notifyListeners(PLAY_STATE);
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (intent != null && ACTION_PLAY.equals(intent.getAction()))
            play();
        showNotification();
        return START_NOT_STICKY;
    }

    /**
     * In the foreground while playing; otherwise the notification stays, dismissable, for the
     * current track, or goes when there is none. A started foreground service must call
     * startForeground each time, hence the call before the check.
     */
    private void showNotification() {
        Track track = getCurrentSong();
        // Immutable, since newer platform versions require a mutability flag.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).setAction(ACTION_OPEN),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_audio_symbol)
                .setContentTitle(track.getTitle())
                .setContentText(track.getGenre())
                .setContentIntent(open)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        if (!isPlaying())
            stopForeground(currentIndex == -1);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }
}
