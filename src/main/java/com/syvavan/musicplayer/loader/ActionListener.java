package com.syvavan.musicplayer.loader;

import com.syvavan.musicplayer.model.Artist;
import com.syvavan.musicplayer.model.Track;

import java.util.ArrayList;

public interface ActionListener {
    /**
     * action is echoed from setAction; artist is the one queried.
     */
    void onSongsByArtistLoaded(int action, Artist artist, ArrayList<Track> result);
}
