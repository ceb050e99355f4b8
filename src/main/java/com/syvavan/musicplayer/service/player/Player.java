package com.syvavan.musicplayer.service.player;

/**
 * Playback contract; the listener is told when a track completes or playback fails.
 */
public interface Player {
    int adjust(int progress);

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

    /**
     * Callbacks the player raises at track end or on error.
     */
    interface PlayerListener {
        void onCompletion();

        void onError();
    }
}
