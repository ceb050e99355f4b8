/*
 * Callback that receives FolderLoadTask's file entries together with the matching track list.
 */
package com.syvavan.musicplayer.loader;

import com.syvavan.musicplayer.model.FileEntry;
import com.syvavan.musicplayer.model.Track;

import java.util.ArrayList;

public interface FolderListener {
    void onFoldersLoaded(ArrayList<FileEntry> result, ArrayList<Track> songs);
}
