/*
 * Asks for a new playlist name and creates that playlist, filled with the tracks passed in through
 * the arguments. newInstance stores the list under the "songs" key, and the input callback reads
 * it back only after the name is accepted. A blank name does nothing. A name that is taken shows a
 * toast. A new name creates an empty playlist, adds any tracks, then posts a PlaylistChangedEvent.
 */
package com.syvavan.musicplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.events.PlaylistChangedEvent;
import com.syvavan.musicplayer.model.Playlist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.util.PlaylistManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AddToPlaylistDialog extends DialogFragment {

    /**
     * The list is kept in the fragment arguments, so it is present again when the fragment is
     * recreated. A null or empty list still yields a playlist, just one with no tracks.
     */
    public static AddToPlaylistDialog newInstance(ArrayList<Track> songs) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", songs);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.title(R.string.new_playlist_title);
        builder.positiveText(R.string.create_action);
        builder.negativeText(android.R.string.cancel);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // The third argument, false, disallows empty input. The trim below still catches names
        // made only of spaces, such as "   ", which trim to nothing and are ignored.
        builder.input(R.string.playlist_name_empty, 0, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence playlistName) {
                // Stops early when getActivity() returns null, since it is dereferenced below.
                if (getActivity() == null)
                    return;
                String playlistNameTrim = playlistName.toString().trim();
                if (!playlistNameTrim.isEmpty()) {
                    // Names are checked after trimming, so "Rock " and "Rock" count as the same
                    // name.
                    if (!PlaylistManager.getInstance().playlistNameExists(playlistNameTrim)) {
                        // The playlist is created empty first, and the tracks are added in a
                        // separate call that needs the returned Playlist object.
                        Playlist playlist = PlaylistManager.getInstance().createPlaylist(playlistNameTrim, new ArrayList<Track>(), getActivity());
                        if (getActivity() != null) {

                            ArrayList<Track> songs = getArguments().getParcelableArrayList("songs");
                            if (songs != null && !songs.isEmpty())
                                PlaylistManager.getInstance().addSongsToPlaylist(songs, playlist, getActivity());
                        }
                        // Update the list of playlists
                        EventBus.getDefault().post(new PlaylistChangedEvent());
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.playlist_exists, playlistNameTrim), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return builder.build();
    }
}
