/*
 * Lists a folder's entries, mixing audio files and subfolders, and runs popup menu actions on
 * them. Each entry in items is paired with the Track at the same index in songs. File actions use
 * that Track, while folder actions ask the FolderFragment for the tracks under the folder through
 * songFilesIn. Bind colors the name of the file that is playing and wires the overflow button to a
 * popup whose menu depends on whether the entry is audio. Both lists are kept by reference, so
 * they must change together and stay the same length.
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
import com.syvavan.musicplayer.fragment.FolderFragment;
import com.syvavan.musicplayer.model.FileEntry;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileViewHolderBase> {

    public MainActivity activity;
    /**
     * Used only to collect the tracks under a folder entry through songFilesIn.
     */
    FolderFragment fileLister;

    public ArrayList<FileEntry> items;
    /**
     * Indexed with the same positions as items; a list shorter than items makes bind throw.
     */
    private ArrayList<Track> songs;

    class FileViewHolder extends FileViewHolderBase {
        ImageView icon;
        TextView name;
        ImageView moreButton;

        @Override
        public void bind(FileEntry entry, final int position) {
            // The entry argument is ignored; the row reads items.get(position) directly.
            FileEntry fileEntry = FileAdapter.this.items.get(position);
            // songs.get(position) runs for folders too, so songs needs an entry at every position
            // in items, not just at audio ones.
            Track track = FileAdapter.this.songs.get(position);
            this.name.setText(fileEntry.name);
            if(fileEntry.isAudio) {
                icon.setImageResource(R.drawable.ic_audio_symbol);
                // The playing track's row is highlighted; every other row gets the normal color.
                if(PlaybackService.getCurrentSong().equals(track)) {
                    name.setTextColor(FileAdapter.this.activity.getResources().getColor(R.color.colorPlaySongTitle));
                } else {
                    name.setTextColor(FileAdapter.this.activity.getResources().getColor(R.color.colorTitle));
                }
            } else {
                // Folder rows set the normal color explicitly so that a holder reused from a
                // highlighted audio row does not keep the highlight.
                icon.setImageResource(R.drawable.folder_image);
                name.setTextColor(FileAdapter.this.activity.getResources().getColor(R.color.colorTitle));
            }
            // The listener keeps the bind-time position, so the popup acts on whatever entry is at
            // that index when clicked.
            this.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileAdapter.this.showPopupMenu(FileViewHolder.this.moreButton, position);
                }
            });
        }

        FileViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.ivIcon);
            this.name = (TextView) view.findViewById(R.id.tvName);
            this.moreButton = (ImageView) view.findViewById(R.id.ivMore);
        }
    }

    /**
     * Acts only on audio entries; for a folder nothing happens.
     */
    private void setAsRingtone(int position) {
        FileEntry fileEntry = this.items.get(position);
        if(fileEntry.isAudio) {
            MusicUtils.setAsRingtone(this.activity, this.songs.get(position).getNumber());
        }
    }

    private void share(int position) {
        FileEntry fileEntry = this.items.get(position);
        if(fileEntry.isAudio) {
            Uri uri = Uri.fromFile(new File(this.songs.get(position).getArtist()));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            this.activity.startActivity(Intent.createChooser(intent, "Share Sound File"));
        }
    }

    /**
     * Only folders are shuffled, using every track songFilesIn returns; for an audio entry the
     * call does nothing.
     */
    private void shuffle(int position) {
        FileEntry fileEntry = this.items.get(position);
        if(!fileEntry.isAudio) {
            PlaybackService.shufflePlay(this.fileLister.songFilesIn(fileEntry), true);
        }
    }

    /**
     * An audio entry is wrapped in a one-track list, while a folder passes all its tracks, and
     * both show the same dialog.
     */
    private void addToPlaylist(int position) {
        FileEntry fileEntry = this.items.get(position);
        if(fileEntry.isAudio) {
            ArrayList<Track> songsToAdd = new ArrayList<>();
            songsToAdd.add(this.songs.get(position));
            PlaylistDialog dialog = PlaylistDialog.newInstance(songsToAdd);
            dialog.show(this.activity.getSupportFragmentManager(), "ADD_TO_PLAYLIST");
            // Returning here keeps the folder dialog below from opening a second time for an audio
            // entry.
            return;
        }
        PlaylistDialog folderDialog = PlaylistDialog.newInstance(this.fileLister.songFilesIn(fileEntry));
        folderDialog.show(this.activity.getSupportFragmentManager(), "ADD_TO_PLAYLIST");
    }

    /**
     * A single Track and a folder's track list go to different addToQueue calls.
     */
    private void addToQueue(int position) {
        FileEntry fileEntry = this.items.get(position);
        if(fileEntry.isAudio) {
            PlaybackService.addToQueue(this.songs.get(position));
        } else {
            PlaybackService.addToQueue(this.fileLister.songFilesIn(fileEntry));
        }
    }

    /**
     * Only folders start playback, from the first track of songFilesIn; an audio entry does
     * nothing here.
     */
    private void play(int position) {
        FileEntry fileEntry = this.items.get(position);
        if(!fileEntry.isAudio) {
            PlaybackService.playSongs(this.fileLister.songFilesIn(fileEntry), 0, true);
        }
    }

    /**
     * After queuing one file every row is rebound; the folder branch queues a list without
     * refreshing.
     */
    private void playNext(int position) {
        FileEntry fileEntry = this.items.get(position);
        if(fileEntry.isAudio) {
            PlaybackService.playNext(this.songs.get(position));
            notifyDataSetChanged();
            return;
        }
        PlaybackService.playNext(this.fileLister.songFilesIn(fileEntry));
    }

    @Override
    public void onBindViewHolder(FileViewHolderBase holder, int position) {
        holder.bind(this.items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public FileViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        if(viewType == 0) {
            return new FileViewHolder(inflater.inflate(R.layout.item_file, parent, false));
        }
        return null;
    }

    public void showPopupMenu(ImageView imageView, final int position) {
        // Audio files and folders use different menus
        int menuRes = this.items.get(position).isAudio ? R.menu.popup_menu_folder_file : R.menu.popup_menu_folder;
        PopupMenu popupMenu = new PopupMenu(this.activity, imageView);
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Ids not handled below fall through with no action, and true is still returned.
                switch (menuItem.getItemId()) {
                    case R.id.mnuAddToPlaylist:
                        FileAdapter.this.addToPlaylist(position);
                        break;
                    case R.id.mnuAddToQueue:
                        FileAdapter.this.addToQueue(position);
                        break;
                    case R.id.mnuPlay:
                        FileAdapter.this.play(position);
                        break;
                    case R.id.mnuPlayNext:
                        FileAdapter.this.playNext(position);
                        break;
                    case R.id.mnuSetAsRingtone:
                        FileAdapter.this.setAsRingtone(position);
                        break;
                    case R.id.mnuShare:
                        FileAdapter.this.share(position);
                        break;
                    case R.id.mnuShuffle:
                        FileAdapter.this.shuffle(position);
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * songs is the track list that runs index for index alongside items.
     */
    public FileAdapter(MainActivity mainActivity, FolderFragment fileLister, ArrayList<FileEntry> items, ArrayList<Track> songs) {
        this.activity = mainActivity;
        this.fileLister = fileLister;
        this.items = items;
        this.songs = songs;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so onCreateViewHolder always builds a FileViewHolder.
        return 0;
    }

}
