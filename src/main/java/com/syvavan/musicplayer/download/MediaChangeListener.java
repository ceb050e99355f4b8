/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.syvavan.musicplayer.download;

public interface MediaChangeListener {
}
