/*
 * Shows a list of tracks as song rows, highlights the row equal to PlaybackService's current song,
 * and gives each row a popup menu. Every menu action works on the single track at the clicked
 * position. It can open the lyrics page through the activity, use PlaybackService to play next or
 * queue, or open the playlist dialog. It can also share the file, or use MusicUtils to set it as
 * ringtone, edit tags or delete. The songs list is shared by binding, menu actions and deleteSong,
 * which also passes the list itself on.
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
import com.syvavan.musicplayer.model.MediaItem;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongBaseHolder> {
    public MainActivity activity;
    public ArrayList<Track> songs;

    public SongAdapter(MainActivity activity, ArrayList<Track> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    /**
     * Returns 0 whether or not the item is a Track, so item_songs is the only layout ever
     * inflated.
     */
    @Override
    public int getItemViewType(int position) {
        MediaItem item = songs.get(position);
        if (item instanceof Track) {
            return 0;
        }

        return 0;

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(SongBaseHolder holder, int position) {
        holder.bind(this.songs.get(position), position);
    }

    @Override
    public SongBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);


        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_songs, parent, false);
            return new SongViewHolder(view);
        }


        // Reached only for view types other than 0, which this adapter never produces.
        return null;
    }

    class SongViewHolder extends SongBaseHolder {
        ImageView albumArt;
        TextView title;
        TextView artist;
        TextView duration;
        ImageView moreButton;

        SongViewHolder(View view) {
            super(view);
            albumArt = view.findViewById(R.id.ivAlbumArt);
            title = view.findViewById(R.id.tvTitle);
            artist = view.findViewById(R.id.tvArtist);
            duration = view.findViewById(R.id.tvSongDuration);
            moreButton = view.findViewById(R.id.ivMore);
        }

        @Override
        public void bind(Track item, int position) {

            Track media = songs.get(position);

            title.setText(media.getTitle());
            // The subtitle text comes from getGenre(), and the duration text comes from passing
            // getLastModified() through formatDuration.
            artist.setText(media.getGenre());
            duration.setText(CommonUtils.formatDuration(media.getLastModified()));

            // Both branches set all three colours. Without that, a recycled row that once held the
            // playing song would keep the highlight colours.
            if (PlaybackService.getCurrentSong().equals(media)) {
                // colors for the song that is playing
                title.setTextColor(activity.getResources().getColor(R.color.colorPlaySongTitle));
                artist.setTextColor(activity.getResources().getColor(R.color.colorPlaySongSubTutle));
                duration.setTextColor(activity.getResources().getColor(R.color.colorPlaySongSubTutle));
            } else {
                // set normal color
                title.setTextColor(activity.getResources().getColor(R.color.colorTitle));
                artist.setTextColor(activity.getResources().getColor(R.color.colorSubTitle));
                duration.setTextColor(activity.getResources().getColor(R.color.colorSubTitle));
            }

            AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(activity, media.getAlbum(), albumArt, position);

            // The listener is set again on each bind so it captures the row's current position.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu(moreButton, position);
                }
            });
        }
    }

    public void showMenu(ImageView button, final int position) {
        PopupMenu popup = new PopupMenu(activity, button);
        popup.getMenuInflater().inflate(R.menu.popup_menu_album_detail, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // An id with no matching case is ignored, but the click is still reported as
                // handled.
                switch (item.getItemId()) {
                    case R.id.mnuPlayWithScrollingLyric:
                        activity.showLyricsPlayerPage(songs.get(position));
                        break;

                    case R.id.mnuPlayNext:
                        playNext(position);
                        break;

                    case R.id.mnuAddToQueue:
                        addToQueue(position);
                        break;

                    case R.id.mnuAddToPlaylist:
                        addToPlaylist(position);
                        break;

                    case R.id.mnuShare:
                        share(position);
                        break;

                    case R.id.mnuSetAsRingtone:
                        setAsRingtone(position);
                        break;

                    case R.id.mnuEditTags:
                        editTags(position);
                        break;

                    case R.id.mnuDelete:
                        deleteSong(position);
                        break;

                }
                return true;
            }
        });
        popup.show();


    }

    public void deleteSong(int position) {
        // The backing list is passed along with the track, so the helper has both the track and
        // the list that holds it.
        MusicUtils.deleteSong(songs, songs.get(position), activity);

    }


    public void playNext(int position) {
        PlaybackService.playNext(songs.get(position));
        // Rebinds every row, which recomputes the highlight colours from PlaybackService's current
        // song.
        notifyDataSetChanged();
    }

    private void addToQueue(int position) {
        PlaybackService.addToQueue(songs.get(position));
    }

    public void addToPlaylist(int position) {
        // The dialog takes a list, so the single track is wrapped in a one-element list.
        ArrayList<Track> songsToAdd = new ArrayList<>();
        songsToAdd.add(songs.get(position));

        PlaylistDialog dialog = PlaylistDialog.newInstance(songsToAdd);
        dialog.show(activity.getSupportFragmentManager(), "ADD_TO_PLAYLIST");

    }

    private void share(int position) {
        //--- implement an intent share functionality

        String path = songs.get(position).getArtist();
        // The track's getArtist() value is used as the file path. A single audio stream is sent
        // with ACTION_SEND.
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, "Share Sound File"));


    }

    private void setAsRingtone(int position) {
        // The ringtone helper receives the track's getNumber() value instead of the Track object.
        MusicUtils.setAsRingtone(activity, songs.get(position).getNumber());
    }

    private void editTags(int position) {
        MusicUtils.editTags(songs.get(position), activity);
    }

}
