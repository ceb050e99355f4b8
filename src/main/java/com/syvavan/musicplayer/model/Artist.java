/*
 * Stores an artist's name and three counts, all kept as strings, and can be written to and rebuilt
 * from an Android Parcel. The static comparators sort artists by name, song count or album count,
 * in either direction. The name comparators go through getName, so a null or empty name sorts as
 * its placeholder text. The count comparators parse songCount or albumCount with Integer.parseInt,
 * so every artist being sorted must hold a decimal number there, or NumberFormatException is
 * thrown.
 */
package com.syvavan.musicplayer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

public class Artist implements Serializable, Parcelable, Cloneable {
    private String name;

    private String trackCount;

    private String songCount, albumCount;

    /**
     * A null or empty trackCount reads as "0"; getSongCount and getAlbumCount have no such default
     * and can return null.
     */
    public String getTrackCount() {
        if (TextUtils.isEmpty(trackCount)) {
            return "0";
        }
        return trackCount;
    }

    public Artist() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlbumCount(String albumCount) {
        this.albumCount = albumCount;
    }

    public String getAlbumCount() {
        return albumCount;
    }

    public String getSongCount() {
        return songCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The parcel format is trackCount, name, songCount, albumCount; Artist(Parcel) must read
        // the same four strings in this order, or values land in the wrong fields.
        dest.writeString(trackCount);
        dest.writeString(name);
        dest.writeString(songCount);
        dest.writeString(albumCount);
    }

    public Artist(Parcel in) {
        trackCount = in.readString();
        name = in.readString();
        songCount = in.readString();
        albumCount = in.readString();
    }

    /**
     * A null or empty name reads as "<Unknow>", which is also the key the name comparators sort
     * on.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            return "<Unknow>";
        }
        return name;
    }

    public void setSongCount(String songCount) {
        this.songCount = songCount;
    }

    public void setTrackCount(String trackCount) {
        this.trackCount = trackCount;
    }

    /**
     * Lets Parcel rebuild Artist objects; each call delegates to Artist(Parcel).
     */
    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    /**
     * Ascending and case-insensitive, because both names are upper-cased first; for example "abba"
     * and "ABBA" compare as equal.
     */
    public static Comparator<Artist> nameComparator = new Comparator<Artist>() {
        @Override
        public int compare(final Artist artist1, final Artist artist2) {
            final String name1 = artist1.getName().toUpperCase();
            final String name2 = artist2.getName().toUpperCase();
            return name1.compareTo(name2);
        }
    };

    /**
     * Uses the same key as nameComparator with the operands swapped, which gives descending order.
     */
    public static Comparator<Artist> nameReverseComparator = new Comparator<Artist>() {
        @Override
        public int compare(final Artist artist1, final Artist artist2) {
            final String name1 = artist1.getName().toUpperCase();
            final String name2 = artist2.getName().toUpperCase();
            return name2.compareTo(name1);
        }
    };

    /**
     * Ascending by songCount parsed as int; for example "3" against "10" gives 3 - 10 = -7, so the
     * first artist sorts earlier.
     */
    public static Comparator<Artist> songCountComparator = new Comparator<Artist>() {
        @Override
        public int compare(final Artist artist1, final Artist artist2) {
            return Integer.parseInt(artist1.getSongCount()) - Integer.parseInt(artist2.getSongCount());
        }
    };

    public static Comparator<Artist> songCountReverseComparator = new Comparator<Artist>() {
        @Override
        public int compare(final Artist artist1, final Artist artist2) {
            return Integer.parseInt(artist2.getSongCount()) - Integer.parseInt(artist1.getSongCount());
        }
    };

    /**
     * Ascending by albumCount parsed as int; a null albumCount throws NumberFormatException,
     * because getAlbumCount supplies no default.
     */
    public static Comparator<Artist> albumCountComparator = new Comparator<Artist>() {
        @Override
        public int compare(final Artist artist1, final Artist artist2) {
            return Integer.parseInt(artist1.getAlbumCount()) - Integer.parseInt(artist2.getAlbumCount());
        }
    };

    public static Comparator<Artist> albumCountReverseComparator = new Comparator<Artist>() {
        @Override
        public int compare(final Artist artist1, final Artist artist2) {
            return Integer.parseInt(artist2.getAlbumCount()) - Integer.parseInt(artist1.getAlbumCount());
        }
    };
}
