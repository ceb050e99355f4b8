/*
 * Empty class with no fields; the type itself is the whole event.
 */
package com.syvavan.musicplayer.events;

public class AlbumArtChangedEvent {
}
