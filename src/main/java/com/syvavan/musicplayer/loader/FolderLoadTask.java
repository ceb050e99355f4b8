/*
 * Reads every audio row in MediaStore, with no filter or sort, and builds one FileEntry and one
 * Track per row, in cursor order. doInBackground fills both lists through loadFoldersAndSongs. The
 * Track list is kept in the songs field because AsyncTask returns only one result type.
 * onPostExecute hands both lists to the FolderListener on the UI thread. setListener must be
 * called before execute(), and the weakly held Context must still exist when the query runs.
 */
package com.syvavan.musicplayer.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.syvavan.musicplayer.model.FileEntry;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<FileEntry>> {
    // Tracks collected alongside the file entries, handed to the listener together with them
    ArrayList<Track> songs;
    private WeakReference<Context> contextRef;
    private FolderListener listener;

    public FolderLoadTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Uses the same column-to-setter pairing as the other loaders: the file path into setArtist,
     * the artist name into setGenre, the formatted duration into setCoverPath, the raw duration
     * into setLastModified, and the artist id into playedTime.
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

    public void setListener(FolderListener listener) {
        this.listener = listener;
    }

    @Override
    public ArrayList<FileEntry> doInBackground(Void... params) {
        ArrayList<FileEntry> folders = new ArrayList<>();
        // Assigned here on the worker thread and read in onPostExecute, which AsyncTask runs only
        // after doInBackground returns, so the list is complete by then.
        songs = new ArrayList<>();

        loadFoldersAndSongs(folders, songs);

        return folders;
    }

    /**
     * Adds to both lists together, so index i of folders and of songs always comes from the same
     * cursor row; a null or empty cursor leaves both lists empty.
     */
    private void loadFoldersAndSongs(ArrayList<FileEntry> folders, ArrayList<Track> songs) {
        Context c = contextRef.get();

        ContentResolver musicResolver = c.getContentResolver();
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // No selection, projection or sort order, so every audio row and column comes back in the
        // provider's default order, unlike the music-only, track-ordered queries in ActionTask and
        // AlbumSongsLoader.
        Cursor cursor = musicResolver.query(songUri, null, null, null, null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                do {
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

                    // Each column is read once into a local, so createFolder and createSong get
                    // identical values.
                    int id = cursor.getInt(columnIndexID);
                    String title = cursor.getString(columnIndexTitle);
                    String artistName = cursor.getString(columnIndexArtist);
                    String albumId = cursor.getString(columnIndexAlbumId);
                    String albumName = cursor.getString(columnIndexAlbum);
                    String filePath = cursor.getString(columnIndexFilePath);
                    long duration = cursor.getLong(columnIndexDuration);
                    long dateAdded = cursor.getLong(columnIndexDateAdded);
                    long fileSize = cursor.getLong(columnIndexFileSize);
                    long trackNumber = cursor.getLong(columnIndexTrack);
                    long artistId = cursor.getLong(columnIndexArtistID);
                    long year = cursor.getLong(columnIndexYear);

                    folders.add(createFolder(id, title, artistName, filePath, duration,
                            dateAdded, fileSize, albumId, albumName, trackNumber, artistId, year));

                    songs.add(createSong(id, title, artistName, filePath, duration,
                            dateAdded, fileSize, albumId, albumName, trackNumber, artistId, year));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Builds the entry from the row's title and file path, with true as the third FileEntry
     * argument.
     */
    private FileEntry createFolder(int id, String title, String artistName,
                                   String filePath, long duration, long dateAdded, long fileSize, String albumId, String albumName, long trackNumber, long artistId, long year) {
        return new FileEntry(title, filePath, true);
    }

    /**
     * Runs on the UI thread and passes the returned entries along with the songs field; listener
     * must be set beforehand.
     */
    @Override
    public void onPostExecute(ArrayList<FileEntry> result) {
        super.onPostExecute(result);
        listener.onFoldersLoaded(result, songs);
    }
}
