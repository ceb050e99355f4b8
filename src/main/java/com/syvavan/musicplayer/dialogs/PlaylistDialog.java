/*
 * Lists the existing playlists under a new-playlist entry and adds the tracks from the arguments
 * to whichever playlist is picked. Picking the top entry hands the same tracks to
 * AddToPlaylistDialog instead, which creates the playlist before adding them.
 */
package com.syvavan.musicplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.model.Playlist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.util.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDialog extends DialogFragment {

    public static PlaylistDialog newInstance(ArrayList<Track> songs) {
        PlaylistDialog playlistDialog = new PlaylistDialog();
        final Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("songs", songs);
        playlistDialog.setArguments(bundle);
        return playlistDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The list is read once here and captured by the callback, so a selection index maps into
        // the same list that built the options.
        final List<Playlist> playlists = PlaylistManager.getInstance().getPlaylists();
        // First entry creates a new playlist, the rest are the existing playlists
        final CharSequence[] options = new CharSequence[playlists.size() + 1];
        options[0] = getActivity().getResources().getString(R.string.action_new_playlist);

        for (int i = 1; i < options.length; i++) {
            // Options are shifted by one against playlists: with playlists [Jazz, Rock], the
            // options become [new entry, Jazz, Rock].
            options[i] = playlists.get(i - 1).getName();
        }

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.add_playlist_title);
        builder.items(options);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                final Bundle args = getArguments();

                ArrayList<Track> songs = args.getParcelableArrayList("songs");
                // Without a track list the selection does nothing, and this callback does not
                // dismiss the dialog.
                if (songs == null)
                    return;

                switch (which) {
                    case 0:

                        dialog.dismiss();

                        // Shown through the activity's fragment manager because this dialog has
                        // just been dismissed.
                        AddToPlaylistDialog.newInstance(songs).show(getActivity().getSupportFragmentManager(), "ADD_TO_PLAYLIST");
                        break;
                    default:

                        dialog.dismiss();

                        // Here which is at least 1, so which - 1 undoes the shift: picking Rock at
                        // which 2 reads playlists.get(1).
                        PlaylistManager.getInstance().addSongsToPlaylist(songs, playlists.get(which - 1), getActivity());
                        break;
                }
            }
        });
        return builder.build();
    }
}
