package com.syvavan.musicplayer.dialogs;

/**
 * Empty interface; it declares no methods to implement.
 */
public interface PlaybackListener {
}
