/*
 * Callback that receives the album list from AlbumLoadTask.
 */
package com.syvavan.musicplayer.loader;

import com.syvavan.musicplayer.model.Song;

import java.util.ArrayList;

public interface AlbumsView {
    void onAlbumsLoaded(ArrayList<Song> result);
}
