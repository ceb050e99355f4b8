package com.syvavan.musicplayer.service.player;

/**
 * Playback contract; the listener is told when a track completes or playback fails.
 */
public interface Player {
    /** getState values: nothing loaded, loaded, playing, paused, played to the end, failed. */
    int STATE_IDLE = 0;
    int STATE_PREPARED = 1;
    int STATE_PLAYING = 2;
    int STATE_PAUSED = 3;
    int STATE_STOPPED = 4;
    int STATE_ERROR = 5;

    /**
     * Moves the playback position to ms (kept within the track) and returns it; 0 when
     * nothing is loaded.
     */
    int seekTo(int ms);

    void release();

    void setListener(PlayerListener playerListener);

    void setDataSource(String file);

    boolean setVolume(float left, float right);

    int getDuration();

    boolean prepare(String file);

    int getCurrentPosition();

    boolean isPlaying();

    int getState();

    boolean isPaused();

    boolean isStopped();

    boolean start();

    void pause();

    int getAudioSessionId();

    /**
     * Callbacks the player raises at track end or on error.
     */
    interface PlayerListener {
        void onCompletion();

        void onError();
    }
}
