/*
 * Callback that receives the full track list from SongLoadTask.
 */
package com.syvavan.musicplayer.loader;

import com.syvavan.musicplayer.model.Track;

import java.util.ArrayList;

public interface SongListListener {
    void onSongsLoaded(ArrayList<Track> result);
}
