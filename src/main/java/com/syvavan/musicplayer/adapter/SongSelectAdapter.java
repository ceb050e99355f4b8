/*
 * Lists tracks with a checkbox on each row so the user can pick songs, and keeps the choices in a
 * boolean array parallel to the songs list. Rows are styled like song rows and highlight the track
 * equal to PlaybackService's current song. Entry i of selected belongs to songs.get(i). The array
 * is sized once in the constructor, so it matches the list only while the list length stays the
 * same.
 */
package com.syvavan.musicplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.model.MediaItem;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.CommonUtils;

import java.util.ArrayList;

public class SongSelectAdapter extends RecyclerView.Adapter<SongSelectBaseHolder> {
    public MainActivity activity;
    public ArrayList<Track> songs;
    /**
     * Java fills new boolean arrays with false, so every row starts unchecked.
     */
    public boolean[] selected;

    public SongSelectAdapter(MainActivity activity, ArrayList<Track> songs) {
        this.activity = activity;
        this.songs = songs;
        // Sized from the list length at construction; for example, ten songs give indexes 0 to 9.
        selected = new boolean[songs.size()];
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0 for every item, so onCreateViewHolder only ever inflates
        // item_add_songs_to_playlist.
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
    public void onBindViewHolder(SongSelectBaseHolder holder, int position) {
        holder.bind(songs.get(position), position);
    }

    /**
     * Returns null for any view type other than 0; getItemViewType never produces another one.
     */
    @Override
    public SongSelectBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);


        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_add_songs_to_playlist, parent, false);
            return new SongSelectViewHolder(view);
        }


        return null;
    }

    class SongSelectViewHolder extends SongSelectBaseHolder {
        ImageView albumArt;
        TextView title;
        TextView artist;
        TextView duration;
        CheckBox selectCheckBox;

        SongSelectViewHolder(View view) {
            super(view);
            albumArt = view.findViewById(R.id.ivAlbumArt);
            title = view.findViewById(R.id.tvTitle);
            artist = view.findViewById(R.id.tvArtist);
            duration = view.findViewById(R.id.tvSongDuration);
            selectCheckBox = view.findViewById(R.id.chkSelectSong);
        }

        @Override
        public void bind(Track item, int position) {

            Track media = songs.get(position);

            title.setText(media.getTitle());
            artist.setText(media.getGenre());
            duration.setText(CommonUtils.formatDuration(media.getLastModified()));

            // Each branch sets all three colours so recycled rows do not keep an earlier row's
            // styling.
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
            // Restores the check state from the array, because a recycled checkbox would otherwise
            // show the previous row's state.
            selectCheckBox.setChecked(selected[position]);
            // An OnClickListener fires only on user clicks, not on the setChecked call above, so
            // rebinding never writes into the array. By the time onClick runs, the box has already
            // toggled, so isChecked() gives the new state.
            selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!selectCheckBox.isChecked()) {
                        selected[position] = false;
                    } else {
                        selected[position] = true;
                    }
                }
            });
        }
    }
}
