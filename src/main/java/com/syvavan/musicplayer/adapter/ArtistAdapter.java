/*
 * Shows one row per artist with its name, track count and album art, and turns each popup menu
 * choice into a load of that artist's tracks followed by a playback, playlist, share or
 * tag-editing step. A row's overflow button opens the popup for its list index, and the chosen
 * item calls one of seven helpers. Each helper builds an ActionTask carrying the artist, an action
 * code and this adapter as listener. When tracks come back, onSongsByArtistLoaded matches the code
 * and passes the list to PlaybackService, PlaylistDialog, a share chooser or MusicUtils. The
 * constructor keeps the caller's artists list by reference, so both sides see the same entries.
 */
package com.syvavan.musicplayer.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.dialogs.PlaylistDialog;
import com.syvavan.musicplayer.model.Artist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.loader.ActionListener;
import com.syvavan.musicplayer.loader.ActionTask;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists artists in a RecyclerView and runs per-artist actions through ActionTask, receiving the
 * loaded tracks back in onSongsByArtistLoaded.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistViewHolderBase> implements ActionListener {

    // Action codes handed to ActionTask and passed back to onSongsByArtistLoaded
    private static int ACTION_PLAY_NEXT = 1;
    /**
     * Each code must stay distinct, because onSongsByArtistLoaded tells the actions apart only by this
     * value.
     */
    private static int ACTION_SHUFFLE = 2;
    private static int ACTION_ADD_TO_QUEUE = 3;
    private static int ACTION_ADD_TO_PLAYLIST = 4;
    private static int ACTION_SHARE = 5;
    private static int ACTION_EDIT_TAGS = 6;
    /**
     * Zero is a valid code here: the == tests in onSongsByArtistLoaded match it only in the play
     * branch, since the other six codes run from 1 to 6.
     */
    private static int ACTION_PLAY = 0;

    /**
     * Used to inflate rows, read strings and preferences, anchor popups, show the playlist dialog
     * through its fragment manager and start the share chooser.
     */
    public MainActivity activity;
    /**
     * bind and every action helper index this list directly, so a position must still be within
     * 0..size()-1 when a row binds or a menu item is clicked.
     */
    public ArrayList<Artist> artists;

    /**
     * Row holder whose views are looked up once in the constructor and refilled on every bind,
     * since RecyclerView reuses holders across positions.
     */
    class ArtistViewHolder extends ArtistViewHolderBase {

        ImageView ivAlbumArt;
        ImageView ivMore;
        TextView tvArtist;
        TextView tvSongCount;

        /**
         * The artist argument is ignored; the row reads artists.get(position) instead, so position
         * must be a valid index into the current list.
         */
        @Override
        public void bind(final Artist artist, final int position) {
            Artist currentArtist = ArtistAdapter.this.artists.get(position);
            this.tvArtist.setText(currentArtist.getName());
            // tracks_num is used as a format string filled with getSongCount(); an artist with 7
            // songs has 7 put into its placeholder.
            this.tvSongCount.setText(String.format(ArtistAdapter.this.activity.getString(R.string.tracks_num), currentArtist.getSongCount()));
            // The preference key is built from getTrackCount(), which holds the artist id: id 12
            // gives "ArtistAlbumArt-12"; an empty default is passed when no entry exists. The
            // position selects the cycled placeholder.
            AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(ArtistAdapter.this.activity, CommonUtils.getPreference(ArtistAdapter.this.activity, "ArtistAlbumArt-" + currentArtist.getTrackCount(), ""), this.ivAlbumArt, position);
            // The listener captures position at bind time, so the menu acts on whatever artist sits
            // at that index when it is clicked.
            this.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArtistAdapter.this.showPopupMenu(ArtistViewHolder.this.ivMore, position);
                }
            });
        }

        /**
         * findViewById runs once per holder, so bind can set text and images without searching the
         * layout again.
         */
        ArtistViewHolder(View view) {
            super(view);
            this.ivAlbumArt = (ImageView) view.findViewById(R.id.ivAlbumArt);
            this.tvArtist = (TextView) view.findViewById(R.id.tvArtist);
            this.tvSongCount = (TextView) view.findViewById(R.id.tvSongCount);
            this.ivMore = (ImageView) view.findViewById(R.id.ivMore);
        }
    }

    /**
     * The seven action helpers differ only in the action code; each starts an ActionTask for one
     * artist, and this adapter gets the result through onSongsByArtistLoaded.
     */
    private void playNext(int position) {
        // ArrayList.get throws IndexOutOfBoundsException if the list shrank after the row was
        // bound and position is now past its end.
        Artist artist = this.artists.get(position);
        ActionTask actionTask = new ActionTask(this.activity);
        actionTask.setArtist(artist);
        actionTask.setAction(ACTION_PLAY_NEXT);
        actionTask.setListener(this);
        // Nothing is returned here; the loaded tracks arrive through onSongsByArtistLoaded with
        // the same action code, which selects what happens next.
        actionTask.execute();
    }

    private void share(int position) {
        Artist artist = this.artists.get(position);
        ActionTask actionTask = new ActionTask(this.activity);
        actionTask.setArtist(artist);
        actionTask.setAction(ACTION_SHARE);
        actionTask.setListener(this);
        actionTask.execute();
    }

    private void shuffle(int position) {
        Artist artist = this.artists.get(position);
        ActionTask actionTask = new ActionTask(this.activity);
        actionTask.setArtist(artist);
        actionTask.setAction(ACTION_SHUFFLE);
        actionTask.setListener(this);
        actionTask.execute();
    }

    private void addToPlaylist(int position) {
        Artist artist = this.artists.get(position);
        ActionTask actionTask = new ActionTask(this.activity);
        actionTask.setArtist(artist);
        actionTask.setAction(ACTION_ADD_TO_PLAYLIST);
        actionTask.setListener(this);
        actionTask.execute();
    }

    private void addToQueue(int position) {
        Artist artist = this.artists.get(position);
        ActionTask actionTask = new ActionTask(this.activity);
        actionTask.setArtist(artist);
        actionTask.setAction(ACTION_ADD_TO_QUEUE);
        actionTask.setListener(this);
        actionTask.execute();
    }

    private void editTags(int position) {
        Artist artist = this.artists.get(position);
        ActionTask actionTask = new ActionTask(this.activity);
        actionTask.setArtist(artist);
        actionTask.setAction(ACTION_EDIT_TAGS);
        actionTask.setListener(this);
        actionTask.execute();
    }

    private void play(int position) {
        Artist artist = this.artists.get(position);
        ActionTask actionTask = new ActionTask(this.activity);
        actionTask.setArtist(artist);
        actionTask.setAction(ACTION_PLAY);
        actionTask.setListener(this);
        actionTask.execute();
    }

    /**
     * Inflates popup_menu_artist anchored on the row's overflow icon; each menu id maps to exactly
     * one helper, all given the same position.
     */
    public void showPopupMenu(ImageView imageView, final int position) {
        PopupMenu popupMenu = new PopupMenu(this.activity, imageView);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_artist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // An id outside these seven cases does nothing, yet true is still returned, so the
                // click counts as handled.
                switch (menuItem.getItemId()) {
                    case R.id.mnuAddToPlaylist:
                        ArtistAdapter.this.addToPlaylist(position);
                        break;
                    case R.id.mnuAddToQueue:
                        ArtistAdapter.this.addToQueue(position);
                        break;
                    case R.id.mnuEditTags:
                        ArtistAdapter.this.editTags(position);
                        break;
                    case R.id.mnuPlay:
                        ArtistAdapter.this.play(position);
                        break;
                    case R.id.mnuPlayNext:
                        ArtistAdapter.this.playNext(position);
                        break;
                    case R.id.mnuShare:
                        ArtistAdapter.this.share(position);
                        break;
                    case R.id.mnuShuffle:
                        ArtistAdapter.this.shuffle(position);
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Both references are stored as given; no copy of the list is made.
     */
    public ArtistAdapter(MainActivity mainActivity, ArrayList<Artist> artists) {
        this.activity = mainActivity;
        this.artists = artists;
    }

    @Override
    public ArtistViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // getItemViewType returns 0 for every position, so this branch is always taken and the
        // null return is not reached.
        if (viewType == 0) {
            return new ArtistViewHolder(inflater.inflate(R.layout.item_artist, parent, false));
        }
        return null;
    }

    @Override
    public void onSongsByArtistLoaded(int action, Artist artist, ArrayList<Track> tracks) {
        if (action == ACTION_PLAY) {
            // Starts playback with the first of the loaded tracks (index 0).
            PlaybackService.playSongs(tracks, 0, true);
        }
        if (action == ACTION_PLAY_NEXT) {
            PlaybackService.playNext(tracks);
        }
        if (action == ACTION_SHUFFLE) {
            PlaybackService.shufflePlay(tracks, true);
        }
        if (action == ACTION_ADD_TO_QUEUE) {
            PlaybackService.addToQueue(tracks);
        }
        if (action == ACTION_ADD_TO_PLAYLIST) {
            // The dialog receives every loaded track of the artist, not a single song.
            PlaylistDialog dialog = PlaylistDialog.newInstance(tracks);
            dialog.show(this.activity.getSupportFragmentManager(), "ADD_TO_PLAYLIST");
        }
        if (action == ACTION_SHARE) {
            // Builds one URI per track, so three tracks give three EXTRA_STREAM entries; an empty
            // track list sends an empty stream list.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<>();
            for (int index = 0; index < tracks.size(); index++) {
                uris.add(Uri.fromFile(new File(tracks.get(index).getArtist())));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The read and write grants let the receiving app open the shared URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The wildcard MIME type leaves every share target that accepts any type available in
            // the chooser.
            intent.setType("*/*");
            // The chooser title includes the artist's name.
            this.activity.startActivity(Intent.createChooser(intent, "Share Songs in Artist " + artist.getName()));
        }
        if (action == ACTION_EDIT_TAGS) {
            // Tags are edited for the artist as a whole, with its loaded tracks passed along.
            MusicUtils.editArtistTags(artist, tracks, this.activity);
        }
    }

    @Override
    public void onBindViewHolder(ArtistViewHolderBase holder, int position) {
        // Passes both the artist and its index; ArtistViewHolder.bind uses only the index.
        holder.bind(this.artists.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.artists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, which is the only one onCreateViewHolder builds a holder for.
        return 0;
    }
}
