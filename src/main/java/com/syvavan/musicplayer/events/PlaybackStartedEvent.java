/*
 * Empty class with no fields; the type alone is the signal.
 */
package com.syvavan.musicplayer.events;

public class PlaybackStartedEvent {
}
