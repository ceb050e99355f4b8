/*
 * Empty class with no fields or methods; its type is the message.
 */
package com.syvavan.musicplayer.events;

public class NextSongEvent {
}
