package com.syvavan.musicplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.events.PlaylistChangedEvent;
import com.syvavan.musicplayer.model.Playlist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.util.PlaylistManager;

import java.util.ArrayList;

/**
 * Asks for a playlist name, creates that playlist and adds any tracks stored under "songs".
 */
public class AddToPlaylistDialog extends b.k.a.c_2 {

    public static AddToPlaylistDialog newInstance(ArrayList<Track> songs) {
        AddToPlaylistDialog pDialog = new AddToPlaylistDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songs);
        pDialog.m(args);

        return pDialog;
    }

    @Override
    public Dialog n(Bundle b) {
        c.a.a.f_2.d_2 builder = new c.a.a.f_2.d_2(c());

        builder.d(R.string.new_playlist_title);
        builder.c(R.string.create_action);
        builder.b(android.R.string.cancel);
        builder.a(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        builder.a(R.string.playlist_name_empty, 0, false, new c.a.a.f_2.g_2() {
            @Override
            public void a(c.a.a.f_2 fragment, CharSequence playlistName) {
                // Stops early when c() returns null, since it is dereferenced below.
                if (c() == null)
                    return;
                // Trimming turns blank input into a no-op and treats names differing only by
                // surrounding spaces as the same.
                String playlistNameTrim = playlistName.toString().trim();
                if (!playlistNameTrim.isEmpty()) {
                    // An existing name produces a message instead of a second playlist with that
                    // name.
                    if (!PlaylistManager.getInstance().playlistNameExists(playlistNameTrim)) {
                        Playlist p = PlaylistManager.getInstance().createPlaylist(playlistNameTrim, new ArrayList<Track>(), c());
                        if (c() != null) {

                            ArrayList<Track> songs = i().getParcelableArrayList("songs");
                            // A missing or empty track list still leaves the new playlist created,
                            // just without songs.
                            if (songs != null && !songs.isEmpty())
                                PlaylistManager.getInstance().addSongsToPlaylist(songs, p, c());
                        }
                        // Update the list of playlists
                        org.greenrobot.eventbus.c_2.b().c(new PlaylistChangedEvent());
                    } else {
                        d.a.a.e_2.a(c(), c().getResources().getString(R.string.playlist_exists, playlistNameTrim), 0).show();
                    }
                }
            }
        });
        return builder.a();
    }
}
