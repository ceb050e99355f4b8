package com.syvavan.musicplayer.util;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.events.SongListChangedEvent;
import com.syvavan.musicplayer.model.Artist;
import com.syvavan.musicplayer.model.Song;
import com.syvavan.musicplayer.model.Track;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;

/**
 * Song operations on the files' tags and the device's media library. A Track's getArtist() is its
 * file path and getNumber() its media id.
 */
public class MusicUtils {

    /**
     * The LYRICS tag that CommonUtils.writeLyricsToFile writes; "" when the file has none or cannot
     * be read.
     */
    public static String getLyrics(final Track track) {
        try {
            final Tag tag = AudioFileIO.read(new File(track.getArtist())).getTag();
            if (tag != null) {
                return tag.getFirst(FieldKey.LYRICS);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Replaces the album's row in the media library's album-art table, which the album's
     * album_art column is read from.
     */
    public static void setAlbumArt(final Context context, final int albumId, final String imagePath) {
        final Uri uri = Uri.parse("content://media/external/audio/albumart");
        // Deleted first, so the album is left with one art row, the inserted one.
        context.getContentResolver().delete(uri, "album_id=?", new String[] { String.valueOf(albumId) });
        final ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("_data", imagePath);
        context.getContentResolver().insert(uri, values);
    }

    /**
     * Marks the track as a ringtone and makes it the default one. Changing the default needs the
     * WRITE_SETTINGS grant; without it a message says so.
     */
    public static void setAsRingtone(final Context context, final int mediaId) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        try {
            // The ringtone flag is written first and stays set even when making it the default
            // fails below.
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[] { String.valueOf(mediaId) });
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId));
            Toast.makeText(context, "Ringtone set", Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "Could not set the ringtone", Toast.LENGTH_SHORT).show();
        }
    }

    public static void editTags(final Track track, final MainActivity activity) {
        final ArrayList<Track> songs = new ArrayList<>();
        songs.add(track);
        // All three fields are shown: title, album (the folderName) and artist (the genre).
        showTagEditor(activity, "Edit tags", track.getTitle(), track.getFolderName(), track.getGenre(), songs);
    }

    /**
     * album is the album record: its title is the album name.
     */
    public static void editAlbumTags(final Song album, final ArrayList<Track> songs, final MainActivity activity) {
        // Only the album field is shown; title and artist stay as they are on every song.
        showTagEditor(activity, "Edit album", null, album.getTitle(), null, songs);
    }

    public static void editArtistTags(final Artist artist, final ArrayList<Track> songs, final MainActivity activity) {
        // Only the artist field is shown; title and album stay as they are.
        showTagEditor(activity, "Edit artist", null, null, artist.getName(), songs);
    }

    /**
     * Deletes the track's file and media-library row and removes it from list.
     */
    public static void deleteSong(final ArrayList<Track> list, final Track track, final MainActivity activity) {
        new File(track.getArtist()).delete();
        // The media-library row goes next, then the list entry. The event is posted last, so
        // listeners see both changes.
        activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] { String.valueOf(track.getNumber()) });
        list.remove(track);
        EventBus.getDefault().post(new SongListChangedEvent());
    }

    /**
     * Shows a field for each of title, album and artist that is not null, prefilled with it; on
     * save those fields are written to every song in songs.
     */
    private static void showTagEditor(final MainActivity activity, final String heading, final String title, final String album, final String artist, final ArrayList<Track> songs) {
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_edit_tags, null);
        // A null value hides its field; writeTags then gets null for it and leaves that tag alone.
        final EditText titleText = prefill(view, R.id.etTagTitle, title);
        final EditText albumText = prefill(view, R.id.etTagAlbum, album);
        final EditText artistText = prefill(view, R.id.etTagArtist, artist);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(heading);
        builder.setView(view);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // writeTags catches its own failures, so one unreadable file does not stop the
                // rest.
                for (Track track : songs) {
                    // Null depends on whether the field was shown, not on its text, so a shown
                    // field left empty writes an empty tag.
                    writeTags(activity, track,
                            title == null ? null : titleText.getText().toString(),
                            album == null ? null : albumText.getText().toString(),
                            artist == null ? null : artistText.getText().toString());
                }
                // Posted once after all songs, whether or not each write succeeded.
                EventBus.getDefault().post(new SongListChangedEvent());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private static EditText prefill(final View view, final int id, final String value) {
        final EditText editText = view.findViewById(id);
        if (value == null) {
            editText.setVisibility(View.GONE);
        } else {
            editText.setText(value);
        }
        return editText;
    }

    /**
     * Writes the values that are not null into the file's tags, the media library and the Track
     * (the album name is its folderName, the artist name its genre).
     */
    private static void writeTags(final Context context, final Track track, final String title, final String album, final String artist) {
        try {
            final AudioFile audioFile = AudioFileIO.read(new File(track.getArtist()));
            // A file with no tag gets the format's default one, so untagged files can be edited
            // too.
            final Tag tag = audioFile.getTagOrCreateAndSetDefault();
            final ContentValues values = new ContentValues();
            if (title != null) {
                tag.setField(FieldKey.TITLE, title);
                values.put(MediaStore.Audio.Media.TITLE, title);
                track.setTitle(title);
            }
            if (album != null) {
                tag.setField(FieldKey.ALBUM, album);
                values.put(MediaStore.Audio.Media.ALBUM, album);
                track.setFolderName(album);
            }
            if (artist != null) {
                tag.setField(FieldKey.ARTIST, artist);
                values.put(MediaStore.Audio.Media.ARTIST, artist);
                track.setGenre(artist);
            }
            // The Track is already changed above. If commit throws, the media library is not
            // updated and the Track keeps the new values.
            audioFile.commit();
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[] { String.valueOf(track.getNumber()) });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
