/*
 * Adds library metadata to MediaItem: genre, folder, modification time, cover path, play count,
 * bitrate, file size, played time, track number and year. Writing a Track to a parcel runs
 * MediaItem's block first. The parcel constructor then reads artist, title and album a second
 * time, replacing the values the superclass read with the same ones. EMPTY is a shared sentinel
 * instance. Static comparators sort by folder name, genre, last-modified time or play count.
 */
package com.syvavan.musicplayer.model;

import android.os.Parcel;
import android.text.TextUtils;

import java.util.Comparator;

/**
 * Track's parcel layout is MediaItem's followed by Track's own fields.
 */
public class Track extends MediaItem {
    /**
     * Starts at 0; no constructor sets it, so it changes only through the field itself or through
     * Track(Parcel).
     */
    public int playCount = 0;


    private String folderName;

    private String genre;

    private long lastModified;

    /**
     * A shared placeholder with number -1, empty text fields, and -1 for lastModified, bitrate,
     * playedTime and size. Its public fields stay writable, so a change to them is seen by all
     * code using EMPTY.
     */
    public static final Track EMPTY = new Track(-1, "", "", "", "", "", "", -1, -1, -1, -1);
    public long playedTime;
    public long fileSize;
    /**
     * trackNumber and year are not constructor arguments; they stay 0 until assigned directly or
     * read from a parcel.
     */
    public int trackNumber;
    public int year;

    public String coverPath;



    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
    public int bitrate;

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * A null or empty folderName reads as "<Unknow>", which the folder comparators then sort on;
     * getGenre does the same for genre.
     */
    public String getFolderName() {
        if (TextUtils.isEmpty(folderName))
            return "<Unknow>";
        return folderName;
    }

    public String getGenre() {
        if (TextUtils.isEmpty(genre))
            return "<Unknow>";
        return genre;

    }



    public long getLastModified() {
        return lastModified;
    }


    /**
     * bitrate arrives as a long and is cast to int, so values above Integer.MAX_VALUE wrap;
     * albumArt is kept as coverPath.
     */
    public Track(final int id, final String title, final String album, final String artist, final String genre, final String albumArt, final String folderName, final long lastModified, long bitrate, long playedTime, long size) {
        // The superclass already sets number, title, album and artist; the repeated assignments
        // below store the same values again. playCount, trackNumber and year keep their defaults.
        super(id, title, album, artist);
        this.genre = genre;
        this.folderName = folderName;
        this.lastModified = lastModified;
        super.album = album;
        super.artist = artist;
        this.genre = genre;
        this.folderName = folderName;
        this.lastModified = lastModified;
        this.bitrate = (int)bitrate;
        this.playedTime = playedTime;
        this.fileSize = size;
        this.coverPath = albumArt;
    }
    /**
     * Order (after MediaItem's) genre, artist, title, album, folderName, lastModified, coverPath,
     * playCount, bitrate, fileSize, playedTime, trackNumber, year must match Track(Parcel).
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This must run first, so that Track(Parcel) can pass the same parcel to MediaItem(Parcel)
        // before reading Track's fields.
        super.writeToParcel(dest, flags);
        dest.writeString(genre);
        // Artist, title and album are written again after MediaItem's block, and Track(Parcel)
        // reads them back. Both copies must stay in the stream, or every later field shifts.
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(folderName);
        dest.writeLong(lastModified);
        dest.writeString(coverPath);
        dest.writeInt(playCount);
        dest.writeInt(bitrate);
        dest.writeLong(fileSize);
        dest.writeLong(playedTime);
        dest.writeInt(trackNumber);
        dest.writeInt(year);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Track() {
        super();
    }
    /**
     * super(in) consumes MediaItem's block; the reads below must follow the order in
     * writeToParcel.
     */
    public Track(Parcel in) {
        super(in);
        genre = in.readString();
        artist = in.readString();
        title = in.readString();
        album = in.readString();
        folderName = in.readString();
        lastModified = in.readLong();
        coverPath = in.readString();
        playCount = in.readInt();
        bitrate = in.readInt();
        fileSize = in.readLong();
        playedTime = in.readLong();
        trackNumber = in.readInt();
        year = in.readInt();
    }

    /**
     * Rebuilds through Track(Parcel); MediaItem.CREATOR would read only the shared block and leave
     * Track's fields unread.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    /**
     * The argument is discarded; coverPath changes only through the constructor, direct field
     * access or unparcelling.
     */
    public void setCoverPath(String coverPath) {

    }


    /**
     * Ascending by upper-cased getFolderName, so tracks with no folder name group under
     * "<Unknow>".
     */
    public static Comparator<Track> folderNameComparator = new Comparator<Track>() {
        @Override
        public int compare(final Track track1, final Track track2) {
            final String folderName1 = track1.getFolderName().toUpperCase();
            final String folderName2 = track2.getFolderName().toUpperCase();
            return folderName1.compareTo(folderName2);
        }
    };

    /**
     * Uses the same key as folderNameComparator with the operands swapped, for descending order.
     */
    public static Comparator<Track> folderNameReverseComparator = new Comparator<Track>() {
        @Override
        public int compare(final Track track1, final Track track2) {
            final String folderName1 = track1.getFolderName().toUpperCase();
            final String folderName2 = track2.getFolderName().toUpperCase();
            return folderName2.compareTo(folderName1);
        }
    };

    /**
     * Ascending by upper-cased getGenre, so tracks with no genre sort together as "<Unknow>".
     */
    public static Comparator<Track> genreComparator = new Comparator<Track>() {
        @Override
        public int compare(final Track track1, final Track track2) {
            final String genre1 = track1.getGenre().toUpperCase();
            final String genre2 = track2.getGenre().toUpperCase();
            return genre1.compareTo(genre2);
        }
    };

    /**
     * Uses the same key as genreComparator with the operands swapped, for descending order.
     */
    public static Comparator<Track> genreReverseComparator = new Comparator<Track>() {
        @Override
        public int compare(final Track track1, final Track track2) {
            final String genre1 = track1.getGenre().toUpperCase();
            final String genre2 = track2.getGenre().toUpperCase();
            return genre2.compareTo(genre1);
        }
    };

    /**
     * Each long is cast to int before subtracting, so only the low 32 bits of each value are
     * compared. For example, 100 against 250 gives -150, so the first track sorts earlier.
     */
    public static Comparator<Track> lastModifiedComparator = new Comparator<Track>() {
        @Override
        public int compare(final Track track1, final Track track2) {
            return (int) track1.getLastModified() - (int) track2.getLastModified();
        }
    };

    /**
     * Uses the same int casts with the operands swapped, for descending order by lastModified.
     */
    public static Comparator<Track> lastModifiedReverseComparator = new Comparator<Track>() {
        @Override
        public int compare(final Track track1, final Track track2) {
            return (int) track2.getLastModified() - (int) track1.getLastModified();
        }
    };

    /**
     * Ascending by playCount; counts 4 and 9 give 4 - 9 = -5, so the track played 4 times sorts
     * first.
     */
    public static Comparator<Track> playCountComparator = new Comparator<Track>() {
        @Override
        public int compare(final Track track1, final Track track2) {
            return track1.playCount - track2.playCount;
        }
    };

    /**
     * Swapped subtraction puts the most-played tracks first; 4 against 9 gives 5.
     */
    public static Comparator<Track> playCountReverseComparator = new Comparator<Track>() {
        @Override
        public int compare(final Track track1, final Track track2) {
            return track2.playCount - track1.playCount;
        }
    };

}
