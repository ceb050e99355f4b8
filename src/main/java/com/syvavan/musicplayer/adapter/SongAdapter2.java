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

/**
 * Lists tracks with a per-track popup menu, and highlights the track that is playing.
 */
public class SongAdapter2 extends RecyclerView.Adapter<SongBaseHolder> {

    public MainActivity activity;
    public ArrayList<Track> songs;

    class SongViewHolder extends SongBaseHolder {
        ImageView albumArt;
        TextView artist;
        TextView duration;
        ImageView moreButton;
        TextView title;

        @Override
        public void bind(final Track track, final int i) {
            Track currentTrack = SongAdapter2.this.songs.get(i);
            this.title.setText(currentTrack.getTitle());
            // The artist line shows getGenre() and the duration shows getLastModified(), passed
            // through formatDuration.
            this.artist.setText(currentTrack.getGenre());
            this.duration.setText(CommonUtils.formatDuration(currentTrack.getLastModified()));
            // Highlight the row of the track that is currently playing
            if(PlaybackService.getCurrentSong().equals(currentTrack)) {
                this.title.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorPlaySongTitle));
                this.artist.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorPlaySongSubTutle));
                this.duration.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorPlaySongSubTutle));
            } else {
                this.title.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorTitle));
                this.artist.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorSubTitle));
                this.duration.setTextColor(SongAdapter2.this.activity.getResources().getColor(R.color.colorSubTitle));
            }
            AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(SongAdapter2.this.activity, currentTrack.getAlbum(), this.albumArt, i);
            this.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SongAdapter2.this.showPopupMenu(SongViewHolder.this.moreButton, i);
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

    protected void addToQueue(int i) {
        PlaybackService.addToQueue(this.songs.get(i));
    }

    /**
     * Rebinds every row afterwards, since the change can alter which row is highlighted.
     */
    public void playNext(int i) {
        PlaybackService.playNext(this.songs.get(i));
        notifyDataSetChanged();
    }

    protected void editTags(int i) {
        MusicUtils.editTags(this.songs.get(i), this.activity);
    }

    protected void share(int i) {
        Uri uri = Uri.fromFile(new File(this.songs.get(i).getArtist()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        this.activity.startActivity(Intent.createChooser(intent, "Share Sound File"));
    }

    public void delete(int i) {
        // Passes the whole list, so deleteSong receives the backing list as well as the track.
        MusicUtils.deleteSong(this.songs, this.songs.get(i), this.activity);
    }

    protected void setAsRingtone(int i) {
        MusicUtils.setAsRingtone(this.activity, this.songs.get(i).getNumber());
    }

    public void addToPlaylist(int i) {
        // Wraps the single track in a list, because PlaylistDialog.newInstance takes a list.
        ArrayList<Track> songsToAdd = new ArrayList<>();
        songsToAdd.add(this.songs.get(i));
        PlaylistDialog dialog = PlaylistDialog.newInstance(songsToAdd);
        dialog.show(this.activity.getSupportFragmentManager(), "ADD_TO_PLAYLIST");
    }

    @Override
    public void onBindViewHolder(SongBaseHolder songBaseHolder, int i) {
        songBaseHolder.bind(this.songs.get(i), i);
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    public void showPopupMenu(ImageView imageView, final int i) {
        PopupMenu popupMenu = new PopupMenu(this.activity, imageView);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_artist_detail, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.mnuAddToPlaylist:
                        SongAdapter2.this.addToPlaylist(i);
                        break;
                    case R.id.mnuAddToQueue:
                        SongAdapter2.this.addToQueue(i);
                        break;
                    case R.id.mnuDelete:
                        SongAdapter2.this.delete(i);
                        break;
                    case R.id.mnuEditTags:
                        SongAdapter2.this.editTags(i);
                        break;
                    case R.id.mnuPlayNext:
                        SongAdapter2.this.playNext(i);
                        break;
                    case R.id.mnuPlayWithScrollingLyric:
                        SongAdapter2.this.activity.showSongInfoPage(SongAdapter2.this.songs.get(i));
                        break;
                    case R.id.mnuSetAsRingtone:
                        SongAdapter2.this.setAsRingtone(i);
                        break;
                    case R.id.mnuShare:
                        SongAdapter2.this.share(i);
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    public SongAdapter2(MainActivity mainActivity, ArrayList<Track> songs) {

        this.activity = mainActivity;
        this.songs = songs;
    }

    @Override
    public SongBaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        if (i == 0) {
            return new SongViewHolder(inflater.inflate(R.layout.item_songs, viewGroup, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int i) {
        boolean isTrack = this.songs.get(i) instanceof Track;
        return 0;
    }
}
