package com.syvavan.musicplayer.loader;

import com.syvavan.musicplayer.model.Song;
import com.syvavan.musicplayer.model.Track;

import java.util.ArrayList;

public interface AlbumLoadListener {
    /**
     * position is echoed from setPosition; result is in track order.
     */
    void onSongsByAlbumLoaded(int position, Song album, ArrayList<Track> result);
}
