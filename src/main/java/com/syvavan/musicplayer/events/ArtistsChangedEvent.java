/*
 * Empty class with no fields; only its type carries any meaning.
 */
package com.syvavan.musicplayer.events;

public class ArtistsChangedEvent {
}
