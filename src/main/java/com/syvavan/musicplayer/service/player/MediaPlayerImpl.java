/*
 * Wraps one android.media.MediaPlayer behind the Player interface and mirrors its life cycle in
 * the state field. setDataSource goes to idle, prepare to prepared, start to playing and pause to
 * paused. A completion goes to stopped, and a load, prepare or playback error goes to error.
 * Position, duration, seek and start check that mirrored state first and return 0 or false rather
 * than reach the MediaPlayer outside a loaded state. Completion and error callbacks update state
 * before telling the single listener, which may be null.
 */
package com.syvavan.musicplayer.service.player;

import android.media.MediaPlayer;
import android.net.Uri;

import com.syvavan.musicplayer.App;

/**
 * Player on android.media.MediaPlayer. It keeps its own state, so position, duration and seeks
 * are only asked of the MediaPlayer while a file is loaded.
 */
public class MediaPlayerImpl implements Player {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * One of the Player STATE_ constants; written by the callbacks and by every call that changes
     * the MediaPlayer's life cycle.
     */
    private int state = STATE_IDLE;
    private PlayerListener listener;

    public MediaPlayerImpl() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A finished file still counts as loaded, so position and duration stay readable
                // and start plays it again.
                state = STATE_STOPPED;
                if (listener != null)
                    listener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_ERROR;
                if (listener != null)
                    listener.onError();
                // Handled here, so MediaPlayer does not also report a completion.
                return true;
            }
        });
    }

    private boolean isLoaded() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_STOPPED;
    }

    @Override
    public int seekTo(int ms) {
        if (!isLoaded())
            return 0;
        // Clamped to the file's length: with a 180000 ms file, seekTo(200000) seeks to and returns
        // 180000, and seekTo(-5) returns 0.
        int position = Math.max(0, Math.min(ms, mediaPlayer.getDuration()));
        mediaPlayer.seekTo(position);
        return position;
    }

    @Override
    public void release() {
        mediaPlayer.release();
        state = STATE_IDLE;
    }

    @Override
    public void setListener(PlayerListener playerListener) {
        listener = playerListener;
    }

    /**
     * Drops whatever was loaded and sets the new file (a path, or a content:// link opened through
     * the content resolver); prepare must follow before it can play.
     */
    @Override
    public void setDataSource(String file) {
        // The MediaPlayer accepts a data source only when idle, so it is reset first; this also
        // clears an earlier error.
        mediaPlayer.reset();
        state = STATE_IDLE;
        try {
            if (file.startsWith("content://"))
                mediaPlayer.setDataSource(App.getInstance(), Uri.parse(file));
            else
                mediaPlayer.setDataSource(file);
        } catch (Exception e) {
            state = STATE_ERROR;
        }
    }

    @Override
    public boolean setVolume(float left, float right) {
        if (state == STATE_ERROR)
            return false;
        mediaPlayer.setVolume(left, right);
        return true;
    }

    @Override
    public int getDuration() {
        return isLoaded() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean prepare(String file) {
        // prepare always reloads the given file, so it needs no separate setDataSource call before
        // it.
        setDataSource(file);
        if (state == STATE_ERROR)
            return false;
        try {
            // Synchronous: returns only once the file is ready to play.
            mediaPlayer.prepare();
            state = STATE_PREPARED;
            return true;
        } catch (Exception e) {
            state = STATE_ERROR;
            return false;
        }
    }

    @Override
    public int getCurrentPosition() {
        return isLoaded() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean isStopped() {
        return state == STATE_STOPPED;
    }

    /**
     * Plays a loaded file; after the end it starts again from the beginning.
     */
    @Override
    public boolean start() {
        if (!isLoaded())
            return false;
        mediaPlayer.start();
        state = STATE_PLAYING;
        return true;
    }

    @Override
    public void pause() {
        // In any other state this does nothing, so a stopped or failed player keeps its state.
        if (state != STATE_PLAYING)
            return;
        mediaPlayer.pause();
        state = STATE_PAUSED;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }
}
