package com.syvavan.musicplayer.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.syvavan.musicplayer.model.Playlist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.MusicUtils;
import com.syvavan.musicplayer.util.PlaylistManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the tracks of one playlist with a per-track popup menu, highlights the track that is
 * playing, and can remove a track from the playlist.
 */
public class SongAdapter3 extends RecyclerView.Adapter<SongBaseHolder> {
    // Menu item added in code after the song menu; any value outside the R.id range will do.
    private static final int MENU_REMOVE_FROM_PLAYLIST = 1;

    public MainActivity activity;
    public Playlist playlist;
    public ArrayList<Track> songs;

    public SongAdapter3(MainActivity activity, Playlist playlist, ArrayList<Track> songs) {
        this.activity = activity;
        this.playlist = playlist;
        this.songs = songs;
    }

    class SongViewHolder extends SongBaseHolder {
        ImageView albumArt;
        TextView title;
        TextView artist;
        TextView duration;
        ImageView moreButton;

        SongViewHolder(View view) {
            super(view);
            albumArt = (ImageView) view.findViewById(R.id.ivAlbumArt);
            title = (TextView) view.findViewById(R.id.tvTitle);
            artist = (TextView) view.findViewById(R.id.tvArtist);
            duration = (TextView) view.findViewById(R.id.tvSongDuration);
            moreButton = (ImageView) view.findViewById(R.id.ivMore);
        }

        @Override
        public void bind(final Track song, final int position) {
            title.setText(song.getTitle());
            artist.setText(song.getGenre());
            duration.setText(CommonUtils.formatDuration(song.getLastModified()));
            // Highlight the row of the track that is currently playing
            if (PlaybackService.getCurrentSong().equals(song)) {
                title.setTextColor(activity.getResources().getColor(R.color.colorPlaySongTitle));
                artist.setTextColor(activity.getResources().getColor(R.color.colorPlaySongSubTutle));
                duration.setTextColor(activity.getResources().getColor(R.color.colorPlaySongSubTutle));
            } else {
                title.setTextColor(activity.getResources().getColor(R.color.colorTitle));
                artist.setTextColor(activity.getResources().getColor(R.color.colorSubTitle));
                duration.setTextColor(activity.getResources().getColor(R.color.colorSubTitle));
            }
            AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(activity, song.getAlbum(), albumArt, position);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(moreButton, position);
                }
            });
        }
    }

    @Override
    public SongBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_songs, parent, false));
    }

    @Override
    public void onBindViewHolder(SongBaseHolder holder, int position) {
        holder.bind(songs.get(position), position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public void showPopupMenu(ImageView button, final int position) {
        PopupMenu popupMenu = new PopupMenu(activity, button);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_artist_detail, popupMenu.getMenu());
        popupMenu.getMenu().add(Menu.NONE, MENU_REMOVE_FROM_PLAYLIST, Menu.NONE, "Remove from playlist");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.mnuPlayWithScrollingLyric:
                        activity.showSongInfoPage(songs.get(position));
                        break;
                    case R.id.mnuPlayNext:
                        PlaybackService.playNext(songs.get(position));
                        notifyDataSetChanged();
                        break;
                    case R.id.mnuAddToQueue:
                        PlaybackService.addToQueue(songs.get(position));
                        break;
                    case R.id.mnuAddToPlaylist:
                        addToPlaylist(position);
                        break;
                    case R.id.mnuShare:
                        share(position);
                        break;
                    case R.id.mnuSetAsRingtone:
                        MusicUtils.setAsRingtone(activity, songs.get(position).getNumber());
                        break;
                    case R.id.mnuEditTags:
                        MusicUtils.editTags(songs.get(position), activity);
                        break;
                    case R.id.mnuDelete:
                        MusicUtils.deleteSong(songs, songs.get(position), activity);
                        notifyDataSetChanged();
                        break;
                    case MENU_REMOVE_FROM_PLAYLIST:
                        removeFromPlaylist(position);
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    public void removeFromPlaylist(int position) {
        PlaylistManager.getInstance().removeSongFromPlaylist(songs.get(position), playlist, activity);
        songs.remove(position);
        notifyDataSetChanged();
    }

    private void addToPlaylist(int position) {
        ArrayList<Track> songsToAdd = new ArrayList<>();
        songsToAdd.add(songs.get(position));
        PlaylistDialog.newInstance(songsToAdd).show(activity.getSupportFragmentManager(), "ADD_TO_PLAYLIST");
    }

    private void share(int position) {
        Uri uri = Uri.fromFile(new File(songs.get(position).getArtist()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, "Share Sound File"));
    }
}
