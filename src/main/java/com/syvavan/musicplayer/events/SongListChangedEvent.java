/*
 * Empty class with no fields or methods; its type carries the meaning.
 */
package com.syvavan.musicplayer.events;

public class SongListChangedEvent {
}
