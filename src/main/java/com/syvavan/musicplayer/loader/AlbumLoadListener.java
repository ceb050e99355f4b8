package com.syvavan.musicplayer.loader;

import com.syvavan.musicplayer.model.Song;
import com.syvavan.musicplayer.model.Track;

import java.util.ArrayList;

public interface AlbumLoadListener {
    /**
     * action is echoed from setAction; result is in track order.
     */
    void onSongsByAlbumLoaded(int action, Song album, ArrayList<Track> result);
}
