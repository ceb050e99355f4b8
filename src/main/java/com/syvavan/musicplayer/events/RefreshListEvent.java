/*
 * Empty class with no fields; instances differ only by their type.
 */
package com.syvavan.musicplayer.events;

public class RefreshListEvent {
}
