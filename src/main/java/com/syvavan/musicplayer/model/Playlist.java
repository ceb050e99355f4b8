/*
 * A named, serializable list of Track objects with a public UUID. getTracks creates the list on
 * first use, so addTrack and addTrackToFront work on a new playlist. Callers get the live list
 * itself, and changes to it change the playlist.
 */
package com.syvavan.musicplayer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class Playlist implements Serializable {
    private String name;

    public UUID uuid;

    private ArrayList<Track> tracks;

    public void addTrack(Track track) {
        getTracks().add(track);
    }

    public void addTrackToFront(Track track) {
        getTracks().add(0, track);
    }

    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Track> getTracks() {
        if (tracks == null)
            tracks = new ArrayList<>();
        return tracks;
    }

    public void setName(String name) {
        this.name = name;
    }
}
