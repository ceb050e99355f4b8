/*
 * Callback that receives the artist list from ArtistLoadTask.
 */
package com.syvavan.musicplayer.loader;

import com.syvavan.musicplayer.model.Artist;

import java.util.ArrayList;

public interface ArtistListener {
    void onArtistsLoaded(ArrayList<Artist> result);
}
