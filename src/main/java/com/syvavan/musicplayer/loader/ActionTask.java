/*
 * Runs one MediaStore query per execute() and returns the matching Tracks through an
 * ActionListener. Callers call setListener, setArtist and setAction before execute().
 * doInBackground then calls queryByArtist and turns each row into a Track with createSong, on the
 * worker thread. onPostExecute returns the list on the UI thread with the same action and artist.
 * The Context is held weakly, so it must still exist when the query runs.
 */
package com.syvavan.musicplayer.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.syvavan.musicplayer.model.Artist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads the music tracks of one artist, in track order, and reports them with the caller's
 * action code and artist.
 */
public class ActionTask extends AsyncTask<Void, Void, ArrayList<Track>> {
    /**
     * Weak, so the task does not keep the Context alive; once it is collected, get() returns null
     * and getContentResolver in queryByArtist throws.
     */
    private WeakReference<Context> contextRef;
    private ActionListener listener;
    private Artist artist;

    /**
     * Not used by the query; passed back unchanged so the listener can tell which action the
     * result is for.
     */
    private int action;

    public ActionTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
    public void setArtist(Artist artist){
        this.artist=artist;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Runs on the AsyncTask worker thread and uses artist at once, so setArtist must come before
     * execute(); a null cursor or one with no rows gives an empty list.
     */
    @Override
    public ArrayList<Track> doInBackground(Void... params) {
        ArrayList<Track> songs = new ArrayList<>();

        // The artist's MediaStore id is read through getTrackCount, because ArtistLoadTask stores
        // the Artists _ID column with setTrackCount.
        Cursor cursor =queryByArtist(Long.valueOf(artist.getTrackCount()));

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                Log.i("songs",""+cursor.getCount());
                do {
                    // Indices are looked up again for each row; if the provider lacks a column,
                    // getColumnIndexOrThrow throws IllegalArgumentException out of doInBackground.
                    int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int columnIndexTitle = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                    int columnIndexArtist = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                    int columnIndexFilePath = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    int columnIndexDuration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    int columnIndexFileSize = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                    int columnIndexDateAdded = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);
                    int columnIndexAlbumId = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                    int columnIndexAlbum = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                    int columnIndexTrack = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
                    int columnIndexArtistID = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
                    int columnIndexYear = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR);

                    Track song = createSong(
                            cursor.getInt(columnIndexID),
                            cursor.getString(columnIndexTitle),
                            cursor.getString(columnIndexArtist),
                            cursor.getString(columnIndexFilePath),
                            cursor.getLong(columnIndexDuration),
                            cursor.getLong(columnIndexDateAdded),
                            cursor.getLong(columnIndexFileSize),
                            cursor.getString(columnIndexAlbumId),
                            cursor.getString(columnIndexAlbum),
                            cursor.getLong(columnIndexTrack),
                            cursor.getLong(columnIndexArtistID),
                            cursor.getLong(columnIndexYear)
                    );

                    songs.add(song);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return songs;
    }

    /**
     * Copies one row into a new Track, each value going to the setter beside it: the file path to
     * setArtist, the artist name to setGenre, the duration formatted by CommonUtils into
     * setCoverPath and raw into setLastModified, and the artist id into playedTime. Code that
     * reads these Tracks must use the same pairing.
     */
    private Track createSong(int id, String title, String artistName,
                             String filePath, long duration, long dateAdded, long fileSize, String albumId, String albumName, long trackNumber, long artistId, long year) {
        Track song = new Track();
        song.setNumber(id);
        song.setArtist(filePath);
        song.setTitle(title);
        song.setGenre(artistName);
        song.setAlbum(albumId);
        song.setCoverPath(CommonUtils.formatDuration(duration));
        song.setLastModified(duration);
        song.fileSize = fileSize;
        song.setDateAdded(dateAdded);
        song.setFolderName(albumName);
        song.trackNumber = (int) trackNumber;
        song.playedTime = artistId;
        song.year = (int) year;

        return song;
    }

    /**
     * Runs on the UI thread after doInBackground; listener is used without a null check, so
     * setListener must be called before execute().
     */
    @Override
    public void onPostExecute(ArrayList<Track> result) {
        super.onPostExecute(result);
        listener.onSongsByArtistLoaded(action, artist, result);
    }
    /**
     * Appends the id to the fixed music filter, e.g. id 42 adds " AND artist_id=42"; the null
     * projection returns every column, and rows are sorted by TRACK, then by TITLE_KEY.
     */
    private final Cursor queryByArtist(final Long id) {

        final Context context =contextRef.get();

        String extraSelection = " AND " + MediaStore.Audio.Media.ARTIST_ID + "=" + id;

        final String selectionStatement = "is_music=1 AND title != ''" + extraSelection;

        final String sortOrder = MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.TITLE_KEY;

        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selectionStatement, null, sortOrder);
    }

}
