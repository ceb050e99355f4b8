/*
 * Holds album, title, artist, track number and duration for one song, and can be written to and
 * rebuilt from an Android Parcel. Static comparators sort by title, track number, duration or
 * artist, in either direction. Title sorting goes through getTitle, which replaces an empty title
 * with a placeholder. Artist sorting reads the public field directly with no such default.
 */
package com.syvavan.musicplayer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

public class Song implements Serializable, Parcelable, Cloneable {
    private String album;

    public String artist;

    private String title;

    private int trackNumber;

    public int duration;



    public String getAlbum() {
        return album;
    }

    public Song() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A null or empty title reads as "<Unknow>", so such songs sort together under that text in
     * the title comparators.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title))
            return "<Unknow>";
        return title;
    }



    public int getTrackNumber() {
        return trackNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }





    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The parcel order is album, title, trackNumber, duration, artist. Reordering these
        // without changing Song(Parcel) puts values into the wrong fields, or mixes up int and
        // string reads.
        dest.writeString(album);
        dest.writeString(title);
        dest.writeInt(trackNumber);
        dest.writeInt(duration);
        dest.writeString(artist);
    }

    /**
     * Sets every field at once; unlike the no-argument constructor, it leaves nothing null unless
     * null is passed in.
     */
    public Song(final String album, final String title, final int trackNumber, int duration, String artist) {
        this.album = album;
        this.title = title;
        this.trackNumber = trackNumber;
        this. duration = duration;
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Reads in exactly the order that writeToParcel writes.
     */
    public Song(Parcel in) {
        album = in.readString();
        title = in.readString();
        trackNumber = in.readInt();
        duration = in.readInt();
        artist = in.readString();
    }

    /**
     * Lets Parcel rebuild Song objects; each call delegates to Song(Parcel).
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Ascending and case-insensitive, because both titles are upper-cased; "b" against "A"
     * compares "B" with "A", so the "A" song sorts first.
     */
    public static Comparator<Song> titleComparator = new Comparator<Song>() {
        @Override
        public int compare(final Song song1, final Song song2) {
            final String title1 = song1.getTitle().toUpperCase();
            final String title2 = song2.getTitle().toUpperCase();
            return title1.compareTo(title2);
        }
    };

    /**
     * Uses the same key as titleComparator with the operands swapped, for descending order.
     */
    public static Comparator<Song> titleReverseComparator = new Comparator<Song>() {
        @Override
        public int compare(final Song song1, final Song song2) {
            final String title1 = song1.getTitle().toUpperCase();
            final String title2 = song2.getTitle().toUpperCase();
            return title2.compareTo(title1);
        }
    };

    /**
     * Ascending by trackNumber by subtraction; track 2 against track 7 gives -5, so track 2 sorts
     * first.
     */
    public static Comparator<Song> trackNumberComparator = new Comparator<Song>() {
        @Override
        public int compare(final Song song1, final Song song2) {
            return song1.getTrackNumber() - song2.getTrackNumber();
        }
    };

    /**
     * Swapped subtraction gives descending track order; track 2 against track 7 gives 5, so track
     * 7 sorts first.
     */
    public static Comparator<Song> trackNumberReverseComparator = new Comparator<Song>() {
        @Override
        public int compare(final Song song1, final Song song2) {
            return song2.getTrackNumber() - song1.getTrackNumber();
        }
    };

    /**
     * Ascending by the raw duration field, which is an int here, unlike MediaItem's long.
     */
    public static Comparator<Song> durationComparator = new Comparator<Song>() {
        @Override
        public int compare(final Song song1, final Song song2) {
            return song1.duration - song2.duration;
        }
    };

    public static Comparator<Song> durationReverseComparator = new Comparator<Song>() {
        @Override
        public int compare(final Song song1, final Song song2) {
            return song2.duration - song1.duration;
        }
    };

    /**
     * Reads artist directly and upper-cases it, so every song being sorted needs a non-null
     * artist, or a NullPointerException is thrown.
     */
    public static Comparator<Song> artistComparator = new Comparator<Song>() {
        @Override
        public int compare(final Song song1, final Song song2) {
            final String artist1 = song1.artist.toUpperCase();
            final String artist2 = song2.artist.toUpperCase();
            return artist1.compareTo(artist2);
        }
    };

    /**
     * Uses the same key as artistComparator with the operands swapped, for descending order.
     */
    public static Comparator<Song> artistReverseComparator = new Comparator<Song>() {
        @Override
        public int compare(final Song song1, final Song song2) {
            final String artist1 = song1.artist.toUpperCase();
            final String artist2 = song2.artist.toUpperCase();
            return artist2.compareTo(artist1);
        }
    };
}
