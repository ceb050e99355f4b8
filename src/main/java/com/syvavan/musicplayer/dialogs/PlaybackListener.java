package com.syvavan.musicplayer.dialogs;

/**
 * Told by PlaybackService what changed; every call comes on the main thread.
 */
public interface PlaybackListener {
    /**
     * The service's state can be read; called when the listener starts listening.
     */
    void onServiceReady();

    void onQueueChanged();

    /**
     * Another track became the current one.
     */
    void onPlayingMetaChanged();

    void onPlayStateChanged();

    void onRepeatModeChanged();

    void onShuffleModeChanged();

    /**
     * The media library's audio changed.
     */
    void onMediaStoreChanged();
}
