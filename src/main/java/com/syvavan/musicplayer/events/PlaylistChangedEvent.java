package com.syvavan.musicplayer.events;

/**
 * Event fired when the user creates a playlist.
 */

public class PlaylistChangedEvent {
}
