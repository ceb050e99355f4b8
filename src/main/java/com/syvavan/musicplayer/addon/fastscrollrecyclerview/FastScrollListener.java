package com.syvavan.musicplayer.addon.fastscrollrecyclerview;

/**
 * Told when a drag of the scrollbar thumb starts and ends.
 */
public interface FastScrollListener {
    void onDragStart();

    void onDragEnd();
}
