/*
 * Loads every audio row from MediaStore, unfiltered and in the provider's order, as Track objects
 * and hands the list to a SongListListener on the UI thread. doInBackground wraps loadSongs in a
 * catch-all, so a failure ends up as a short or empty list rather than an exception. setListener
 * must still be called before execute().
 */
package com.syvavan.musicplayer.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SongLoadTask extends AsyncTask<Void, Void, ArrayList<Track>> {
    /**
     * Weak reference; once the Context is collected, get() returns null, and the exception this
     * causes in loadSongs is caught by doInBackground.
     */
    private WeakReference<Context> contextRef;
    private SongListListener listener;

    public SongLoadTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void setListener(SongListListener listener) {
        this.listener = listener;
    }

    /**
     * Any Exception from loadSongs is printed and swallowed; rows added before the failure stay in
     * result, so the listener may get a partial list.
     */
    @Override
    public ArrayList<Track> doInBackground(Void... params) {
        ArrayList<Track> result = new ArrayList<>();
        try {
            loadSongs(result);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills the caller's list in place instead of returning one, which lets doInBackground keep
     * the rows read before an exception.
     */
    private void loadSongs(ArrayList<Track> songs) {
        Context c = contextRef.get();

        ContentResolver musicResolver = c.getContentResolver();
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Null projection, selection and sort return all columns of all audio rows; a null or
        // empty cursor adds nothing.
        Cursor cursor =musicResolver.query(songUri, null, null, null, null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    // Indices are looked up again for each row; getColumnIndexOrThrow throws
                    // IllegalArgumentException for a missing column, which doInBackground catches.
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
    }

    /**
     * Each value goes to the setter beside it: the file path to setArtist, the artist name to
     * setGenre, the formatted duration to setCoverPath, the raw duration to setLastModified, and
     * the artist id to playedTime; readers of the list must use this pairing.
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
     * Runs on the UI thread with whatever doInBackground returned; listener has no null check.
     */
    @Override
    public void onPostExecute(ArrayList<Track> result) {
        super.onPostExecute(result);
        listener.onSongsLoaded(result);
    }
}
