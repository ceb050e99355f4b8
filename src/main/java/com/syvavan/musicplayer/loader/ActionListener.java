package com.syvavan.musicplayer.loader;

import com.syvavan.musicplayer.model.Artist;
import com.syvavan.musicplayer.model.Track;

import java.util.ArrayList;

public interface ActionListener {
    /**
     * position is echoed from setPosition; artist is the one queried.
     */
    void onSongsByArtistLoaded(int position, Artist artist, ArrayList<Track> result);
}
