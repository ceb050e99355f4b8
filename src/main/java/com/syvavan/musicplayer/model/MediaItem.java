/*
 * Holds one playable item: its number, title, album, artist, duration, date added and a selected
 * flag. It can be written to and rebuilt from an Android Parcel. Equality and hashing use only
 * artist and title, both read through getters that replace empty values, so two items with
 * different numbers or albums still compare equal. Track builds on this class: it writes and reads
 * this parcel block first and then its own fields. Static comparators sort by duration, title or
 * date added.
 */
package com.syvavan.musicplayer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

public class MediaItem implements Serializable, Parcelable, Cloneable {
    public String album;

    public int number;

    protected String artist;

    protected boolean selected = false;


    protected long dateAdded;

    public long duration;

    protected String title;

    public int getPosition() {
        return position;
    }

    private int position;

    public MediaItem() {
    }

    /**
     * True when the other item has the same artist and title. descriptionCheck is not used.
     */
    public boolean matchesTrack(final Object o, final boolean descriptionCheck) {
        if (o == null) {
            return false;
        }
        // getArtist and getTitle never return null, so the equals calls below cannot throw. When o
        // is not a MediaItem, the other pair stays null and the result is false.
        String thisArtist = null, anotherArtist = null, thisTitle = null, anotherTitle = null;
        thisArtist = getArtist();
        thisTitle = getTitle();
        if (o instanceof MediaItem) {
            final MediaItem aMediaItem = (MediaItem) o;
            anotherArtist = aMediaItem.getArtist();
            anotherTitle = aMediaItem.getTitle();
        }
        if (thisArtist.equals(anotherArtist) && thisTitle.equals(anotherTitle)) {
            return true;
        }

        return false;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }



    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        if (TextUtils.isEmpty(artist)) {
            return "";
        }
        return artist;
    }

    /**
     * equals delegates to matchesTrack, so it compares artist and title only; hashCode hashes the
     * same two.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        return matchesTrack(o, false);

    }

    @Override
    public int hashCode() {
        // Uses the same getter-normalised artist and title as equals, so items that are equal
        // under matchesTrack always get the same hash.
        return 31 * getArtist().hashCode() + getTitle().hashCode();
    }

    public long getDuration() {
        return duration;
    }

    /**
     * A null or empty title reads as "Unknow", so untitled items match each other whenever their
     * artists also match.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "Unknow";
        }
        return title;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Parcel layout is number, title, album, artist, duration, dateAdded, then selected.
        // MediaItem(Parcel) reads the fields in this order, and position is not written.
        dest.writeInt(number);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeLong(duration);
        dest.writeLong(dateAdded);
        // The boolean is stored as byte 1 or 0; reading treats any nonzero byte as true.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getNumber() {
        return number;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * The id goes into number; duration, dateAdded and selected keep their defaults until they are
     * set.
     */
    public MediaItem(final int id, final String title, final String album, final String artist) {
        this.number = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;

    }

    /**
     * This constructor is protected so that Track(Parcel) can read the shared prefix before its
     * own fields.
     */
    protected MediaItem(Parcel in) {
        number = in.readInt();
        title = in.readString();
        album = in.readString();
        artist = in.readString();
        duration = in.readLong();
        dateAdded = in.readLong();
        selected = in.readByte() != 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    /**
     * Descending by duration, using the long difference cast to int. For example, durations 5000
     * and 3000 give (int)(3000 - 5000) = -2000, so the 5000 item sorts first.
     */
    public static Comparator<MediaItem> durationReverseComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(final MediaItem song1, final MediaItem song2) {
            return (int) (song2.getDuration() - song1.getDuration());
        }
    };

    public static Comparator<MediaItem> durationComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(final MediaItem song1, final MediaItem song2) {
            return (int) (song1.getDuration() - song2.getDuration());
        }
    };

    /**
     * Ascending by upper-cased title; empty titles compare as "Unknow".
     */
    public static Comparator<MediaItem> titleComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(final MediaItem song1, final MediaItem song2) {
            final String name1 = song1.getTitle().toUpperCase();
            final String name2 = song2.getTitle().toUpperCase();
            return name1.compareTo(name2);
        }
    };

    public static Comparator<MediaItem> titleReverseComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(final MediaItem track1, final MediaItem track2) {
            final String title1 = track1.getTitle().toUpperCase();
            final String title2 = track2.getTitle().toUpperCase();
            return title2.compareTo(title1);
        }
    };

    /**
     * Descending by dateAdded, using the same cast difference as the duration comparators.
     */
    public static Comparator<MediaItem> dateAddedReverseComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(final MediaItem track1, final MediaItem track2) {
            return (int) (track2.getDateAdded() - track1.getDateAdded());
        }
    };

    public static Comparator<MediaItem> dateAddedComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(final MediaItem track1, final MediaItem track2) {
            return (int) (track1.getDateAdded() - track2.getDateAdded());
        }
    };

    // Descending-position comparator; the instance is created but not stored.
    static {
        new Comparator<MediaItem>() {
            @Override
            public int compare(final MediaItem trackEntry1, final MediaItem trackEntry2) {
                return trackEntry2.getPosition() - trackEntry1.getPosition();
            }
        };
    }

    public void setNumber(int id) {
        this.number = id;
    }

    public void setLyricsPath(String text) {
    }
    /**
     * Object.clone makes a shallow field copy and is allowed because the class implements
     * Cloneable; every field is a primitive or a String.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
