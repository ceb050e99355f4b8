package com.syvavan.musicplayer.model;

/**
 * One row of the folder browser: a folder or an audio file, by its name and absolute path.
 */
public class FileEntry {
    public String name;

    public String path;

    /**
     * True for an audio file, false for a folder.
     */
    public boolean isAudio;

    public FileEntry(String name, String path, boolean isAudio) {
        this.name = name;
        this.path = path;
        this.isAudio = isAudio;
    }
}
