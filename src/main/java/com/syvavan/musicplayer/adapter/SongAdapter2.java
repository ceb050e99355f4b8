/*
 * Shows a list of tracks with a title, a second text line, a formatted time and album art, and
 * runs per-track menu actions on the chosen Track. Bind highlights the row of the track that
 * PlaybackService reports as current and wires the overflow button to a popup. Each menu item
 * routes to a helper that hands songs.get(position) to PlaybackService, MusicUtils,
 * PlaylistDialog, a share chooser or the activity's lyrics page. The songs list is kept by
 * reference, and delete passes that same list to MusicUtils together with the track.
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
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;

public class SongAdapter2 extends RecyclerView.Adapter<SongBaseHolder> {

    public MainActivity activity;
    /**
     * Every helper indexes this list with the bind-time position, so that index must still be
     * valid when a menu item is clicked.
     */
    public ArrayList<Track> songs;

    class SongViewHolder extends SongBaseHolder {
        ImageView albumArt;
        TextView artist;
        TextView duration;
        ImageView moreButton;
        TextView title;

        @Override
        public void bind(final Track track, final int position) {
            // The track argument is ignored; the row reads songs.get(position) again.
            Track currentTrack = SongAdapter2.this.songs.get(position);
            this.title.setText(currentTrack.getTitle());
            this.artist.setText(currentTrack.getGenre());
            this.duration.setText(CommonUtils.formatDuration(currentTrack.getLastModified()));
            // Highlight the row of the track that is currently playing
            if(PlaybackService.getCurrentSong().equals(currentTrack)) {
                this.title.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorPlaySongTitle));
                this.artist.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorPlaySongSubTutle));
                this.duration.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorPlaySongSubTutle));
            } else {
                // Non-playing rows reset all three colors, since a recycled holder may last have
                // shown the highlighted track.
                this.title.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorTitle));
                this.artist.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorSubTitle));
                this.duration.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorSubTitle));
            }
            // The row index is passed along with the album value, so neighbouring rows can get
            // different cycled placeholders.
            AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(SongAdapter2.this.activity, currentTrack.getAlbum(), this.albumArt, position);
            // The click listener keeps the bind-time position rather than the track itself.
            this.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SongAdapter2.this.showPopupMenu(SongViewHolder.this.moreButton, position);
                }
            });
        }

        SongViewHolder(View view) {
            super(view);
            this.albumArt = (ImageView) view.findViewById(R.id.ivAlbumArt);
            this.title = (TextView) view.findViewById(R.id.tvTitle);
            this.artist = (TextView) view.findViewById(R.id.tvArtist);
            this.duration = (TextView) view.findViewById(R.id.tvSongDuration);
            this.moreButton = (ImageView) view.findViewById(R.id.ivMore);
        }
    }

    protected void addToQueue(int position) {
        PlaybackService.addToQueue(this.songs.get(position));
    }

    /**
     * Every row is rebound after queuing, so highlight colors are redrawn from PlaybackService's
     * current song.
     */
    public void playNext(int position) {
        PlaybackService.playNext(this.songs.get(position));
        notifyDataSetChanged();
    }

    protected void editTags(int position) {
        MusicUtils.editTags(this.songs.get(position), this.activity);
    }

    protected void share(int position) {
        Uri uri = Uri.fromFile(new File(this.songs.get(position).getArtist()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        this.activity.startActivity(Intent.createChooser(intent, "Share Sound File"));
    }

    public void delete(int position) {
        // Passes the whole list, so deleteSong receives the backing list as well as the track.
        MusicUtils.deleteSong(this.songs, this.songs.get(position), this.activity);
    }

    protected void setAsRingtone(int position) {
        MusicUtils.setAsRingtone(this.activity, this.songs.get(position).getNumber());
    }

    /**
     * The dialog takes a list, so the single track is wrapped in a new one-element list.
     */
    public void addToPlaylist(int position) {
        ArrayList<Track> songsToAdd = new ArrayList<>();
        songsToAdd.add(this.songs.get(position));
        PlaylistDialog dialog = PlaylistDialog.newInstance(songsToAdd);
        dialog.show(this.activity.getSupportFragmentManager(), "ADD_TO_PLAYLIST");
    }

    @Override
    public void onBindViewHolder(SongBaseHolder holder, int position) {
        holder.bind(this.songs.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    /**
     * Inflates popup_menu_artist_detail; each known id runs one action for the same position and
     * all ids return true.
     */
    public void showPopupMenu(ImageView imageView, final int position) {
        PopupMenu popupMenu = new PopupMenu(this.activity, imageView);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_artist_detail, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.mnuAddToPlaylist:
                        SongAdapter2.this.addToPlaylist(position);
                        break;
                    case R.id.mnuAddToQueue:
                        SongAdapter2.this.addToQueue(position);
                        break;
                    case R.id.mnuDelete:
                        SongAdapter2.this.delete(position);
                        break;
                    case R.id.mnuEditTags:
                        SongAdapter2.this.editTags(position);
                        break;
                    case R.id.mnuPlayNext:
                        SongAdapter2.this.playNext(position);
                        break;
                    case R.id.mnuPlayWithScrollingLyric:
                        // Opens the lyrics page directly with the track at this position instead
                        // of going through a helper.
                        SongAdapter2.this.activity.showLyricsPlayerPage(SongAdapter2.this.songs.get(position));
                        break;
                    case R.id.mnuSetAsRingtone:
                        SongAdapter2.this.setAsRingtone(position);
                        break;
                    case R.id.mnuShare:
                        SongAdapter2.this.share(position);
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Stores the activity and list as given, without copying.
     */
    public SongAdapter2(MainActivity mainActivity, ArrayList<Track> songs) {

        this.activity = mainActivity;
        this.songs = songs;
    }

    @Override
    public SongBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        if (viewType == 0) {
            return new SongViewHolder(inflater.inflate(R.layout.item_songs, parent, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isTrack = this.songs.get(position) instanceof Track;
        // Every position reports type 0, matching the only branch onCreateViewHolder builds a
        // holder for.
        return 0;
    }
}
