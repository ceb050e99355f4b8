/*
 * Reads every album row from MediaStore, ordered by album key, into Song objects and passes the
 * list to an AlbumsView on the UI thread. setListener must be called before execute(), and the
 * weakly held Context must still exist when doInBackground runs.
 */
package com.syvavan.musicplayer.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.syvavan.musicplayer.model.Song;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlbumLoadTask extends AsyncTask<Void, Void, ArrayList<Song>> {

    /**
     * Weak, so the task does not keep the Context alive; get() returns null once it has been
     * collected.
     */
    private WeakReference<Context> contextRef;
    private AlbumsView listener;

    public AlbumLoadTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void setListener(AlbumsView listener) {
        this.listener = listener;
    }

    /**
     * A null cursor or one with no rows gives an empty list; the cursor is closed after the last
     * row has been read.
     */
    @Override
    public ArrayList<Song> doInBackground(Void... params) {
        Context c = contextRef.get();

        ArrayList<Song> result = new ArrayList<>();

        ContentResolver musicResolver = c.getContentResolver();
        Uri albumsUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

        Cursor musicCursor = musicResolver.query(albumsUri, null, null, null, MediaStore.Audio.Media.ALBUM_KEY);
        if(musicCursor!=null){
            Log.i("size album",""+musicCursor.getCount());
            if(musicCursor.moveToFirst()){
                do {
                    int albumIdColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Albums._ID);
                    int albumColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Albums.ALBUM);
                    int albumArtColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Albums.ALBUM_ART);
                    int artistColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Albums.ARTIST);
                    // NUMBER_OF_SONGS is read as text and parsed below with Integer.parseInt,
                    // which throws NumberFormatException on a null or non-numeric value.
                    int numSongsColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Albums.NUMBER_OF_SONGS);
                    int yearColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Albums.LAST_YEAR);
                    int artistNameColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Artists.ARTIST);

                    Log.i("album", "" + musicCursor.getString(albumIdColumn) + " " + musicCursor.getString(albumColumn) + " "
                            + musicCursor.getString(albumArtColumn) + " " + musicCursor.getString(artistColumn)+" "+musicCursor.getString(numSongsColumn));


                    // Song gets the album id, album title, song count, last year (read with
                    // getInt) and artist name, in that order.
                    Song album=new Song(musicCursor.getString(albumIdColumn),musicCursor.getString(albumColumn),Integer.parseInt(musicCursor.getString(numSongsColumn)),musicCursor.getInt(yearColumn),musicCursor.getString(artistNameColumn));


                    result.add(album);

                }while(musicCursor.moveToNext());

            }

            musicCursor.close();
        }

        return result;
    }

    /**
     * Runs on the UI thread; listener is used without a null check.
     */
    @Override
    public void onPostExecute(ArrayList<Song> result) {
        super.onPostExecute(result);
        listener.onAlbumsLoaded(result);
    }
}
