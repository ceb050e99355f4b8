/*
 * Reads all artist rows from MediaStore, ordered by artist key, into Artist objects and delivers
 * them to an ArtistListener on the UI thread. setListener must be called before execute(), and the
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

import com.syvavan.musicplayer.model.Artist;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ArtistLoadTask extends AsyncTask<Void, Void, ArrayList<Artist>> {

    /**
     * Weak, so the Context can be collected; get() then returns null and getContentResolver
     * throws.
     */
    private WeakReference<Context> contextRef;
    private ArtistListener listener;

    public ArtistLoadTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void setListener(ArtistListener listener) {
        this.listener = listener;
    }

    @Override
    public ArrayList<Artist> doInBackground(Void... params) {
        Context c = contextRef.get();

        ArrayList<Artist> result = new ArrayList<>();

        ContentResolver musicResolver = c.getContentResolver();
        Uri artistsUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

        // The null projection returns every column; a null cursor or an empty result leaves the
        // list empty.
        Cursor musicCursor = musicResolver.query(artistsUri, null, null, null, MediaStore.Audio.Media.ARTIST_KEY);
        if(musicCursor!=null){
            Log.i("size artist",""+musicCursor.getCount());
            if(musicCursor.moveToFirst()){
                do {
                    int artistIDColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Artists._ID);
                    int artistColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Artists.ARTIST);
                    int trackCountColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                    int albumCountColumn = musicCursor.getColumnIndexOrThrow
                            (MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);


                    Log.i("artist", musicCursor.getString(artistIDColumn) + " " + musicCursor.getString(artistColumn) + " "
                            + musicCursor.getString(trackCountColumn)+" "+musicCursor.getString(albumCountColumn));

                    // setTrackCount receives the artist's _ID and setSongCount the track count;
                    // ActionTask later reads getTrackCount back as the artist id for its query.
                    Artist artist=new Artist();
                    artist.setName(musicCursor.getString(artistColumn));
                    artist.setTrackCount(musicCursor.getString(artistIDColumn));
                    artist.setSongCount(musicCursor.getString(trackCountColumn));
                    artist.setAlbumCount(musicCursor.getString(albumCountColumn));

                    result.add(artist);

                }while(musicCursor.moveToNext());

            }

            musicCursor.close();
        }


        return result;
    }

    /**
     * Runs on the UI thread; listener is not null-checked.
     */
    @Override
    public void onPostExecute(ArrayList<Artist> result) {
        super.onPostExecute(result);
        listener.onArtistsLoaded(result);
    }
}
