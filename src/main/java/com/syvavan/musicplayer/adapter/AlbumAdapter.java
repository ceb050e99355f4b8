/*
 * Binds a list of album entries, each held as a Song, to album rows in a RecyclerView and gives
 * each row a popup menu. Each menu choice builds an AlbumSongsLoader for that album, tags it with
 * an action code and registers this adapter as listener. When loading finishes,
 * onSongsByAlbumLoaded uses the code to send the loaded tracks to playback, the playlist dialog, a
 * share chooser or tag editing. The holders and the menu code share the activity and the album
 * list, and every position they pass around indexes into that list.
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
import com.syvavan.musicplayer.model.Song;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.loader.AlbumLoadListener;
import com.syvavan.musicplayer.loader.AlbumSongsLoader;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumBaseHolder> implements AlbumLoadListener {
    //--- available menu actions
    private static int ACTION_PLAY_NEXT = 1;
    /**
     * Codes 0 to 6 each select one if-block in onSongsByAlbumLoaded. The blocks are separate ifs
     * rather than else-if, so two equal codes would run both actions for a single load.
     */
    private static int ACTION_SHUFFLE = 2;
    private static int ACTION_ADD_TO_QUEUE = 3;
    private static int ACTION_ADD_TO_PLAYLIST = 4;
    private static int ACTION_SHARE = 5;
    private static int ACTION_EDIT_TAGS = 6;

    /**
     * Action codes go to AlbumSongsLoader and come back unchanged in onSongsByAlbumLoaded, so each must
     * stay unique.
     */
    private static int ACTION_PLAY = 0;

    /**
     * Used to inflate rows, read string resources, construct loaders, show the playlist dialog
     * through its fragment manager and start the share chooser.
     */
    public MainActivity activity;
    /**
     * Each entry stands for one album: getTitle() gives the name, getTrackNumber() the song count
     * and getAlbum() the value used for art. A menu click acts on whatever entry sits at the
     * captured index when it is clicked.
     */
    public ArrayList<Song> albums;

    public AlbumAdapter(MainActivity activity, ArrayList<Song> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    /**
     * There is only one row type, so onCreateViewHolder always takes its item_album branch.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(AlbumBaseHolder holder, int position) {
        holder.bind(this.albums.get(position), position);
    }

    @Override
    public AlbumBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_album, parent, false);
            return new AlbumAdapter.AlbumViewHolder(view);
        }

        // Reached only for a view type other than 0, which getItemViewType never returns.
        return null;
    }

    class AlbumViewHolder extends AlbumBaseHolder {
        ImageView albumArt;
        TextView albumName;
        TextView songCount;
        ImageView moreButton;

        AlbumViewHolder(View v) {
            super(v);

            albumArt = (ImageView) v.findViewById(R.id.ivAlbumArt);
            albumName = (TextView) v.findViewById(R.id.tvAlbum);
            songCount = (TextView) v.findViewById(R.id.tvSongCount);
            moreButton = (ImageView) v.findViewById(R.id.ivMore);

        }

        @Override
        public void bind(Song item, int position) {
            // Reads the entry from the list by position instead of using the item argument; both
            // refer to the same entry when called from onBindViewHolder.
            Song album = albums.get(position);
            albumName.setText(album.getTitle());
            // The count is turned into text and inserted into the tracks_num pattern; for example,
            // 12 becomes "12".
            songCount.setText(String.format(activity.getString(R.string.tracks_num), album.getTrackNumber() + ""));
            AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(activity, album.getAlbum(), albumArt, position);

            // The listener is replaced on every bind, so a recycled row always opens the menu for
            // the position it currently shows.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(moreButton, position);
                }
            });
        }
    }

    /**
     * Shows the album popup menu; every item starts a load of the album's tracks and finishes in
     * onSongsByAlbumLoaded.
     */
    public void showMenu(ImageView button, final int position) {
        PopupMenu popup = new PopupMenu(activity, button);
        popup.getMenuInflater().inflate(R.menu.popup_menu_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // An item id that matches no case does nothing, but the click is still reported as
                // handled.
                switch (item.getItemId()) {
                    case R.id.mnuPlay:
                        play(position);
                        break;

                    case R.id.mnuPlayNext:
                        playNext(position);
                        break;

                    case R.id.mnuShuffle:
                        shuffle(position);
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

                    case R.id.mnuEditTags:
                        editTags(position);
                        break;

                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Each request builds its own loader. The six methods below differ from this one only in the
     * action code. The album, action and listener are all set before execute so that the result
     * reaches onSongsByAlbumLoaded with the right code.
     */
    private void play(int position) {
        Song album = albums.get(position);
        AlbumSongsLoader task = new AlbumSongsLoader(activity);
        task.setAlbum(album);
        task.setAction(ACTION_PLAY);
        task.setListener(this);
        task.execute();

    }

    private void playNext(int position) {
        Song album = albums.get(position);
        AlbumSongsLoader task = new AlbumSongsLoader(activity);
        task.setAlbum(album);
        task.setAction(ACTION_PLAY_NEXT);
        task.setListener(this);
        task.execute();

    }

    private void shuffle(int position) {
        Song album = albums.get(position);
        AlbumSongsLoader task = new AlbumSongsLoader(activity);
        task.setAlbum(album);
        task.setAction(ACTION_SHUFFLE);
        task.setListener(this);
        task.execute();

    }

    private void addToQueue(int position) {
        Song album = albums.get(position);
        AlbumSongsLoader task = new AlbumSongsLoader(activity);
        task.setAlbum(album);
        task.setAction(ACTION_ADD_TO_QUEUE);
        task.setListener(this);
        task.execute();

    }

    private void addToPlaylist(int position) {
        Song album = albums.get(position);
        AlbumSongsLoader task = new AlbumSongsLoader(activity);
        task.setAlbum(album);
        task.setAction(ACTION_ADD_TO_PLAYLIST);
        task.setListener(this);
        task.execute();

    }

    private void share(int position) {
        Song album = albums.get(position);
        AlbumSongsLoader task = new AlbumSongsLoader(activity);
        task.setAlbum(album);
        task.setAction(ACTION_SHARE);
        task.setListener(this);
        task.execute();

    }

    private void editTags(int position) {
        Song album = albums.get(position);
        AlbumSongsLoader task = new AlbumSongsLoader(activity);
        task.setAlbum(album);
        task.setAction(ACTION_EDIT_TAGS);
        task.setListener(this);
        task.execute();

    }

    @Override
    public void onSongsByAlbumLoaded(int action, Song album, ArrayList<Track> songs) {
        if (action == ACTION_PLAY) {
            // Starts playing the album's tracks from the first one (index 0).
            PlaybackService.playSongs(songs, 0, true);
        }

        if (action == ACTION_PLAY_NEXT) {
            PlaybackService.playNext(songs);
        }

        if (action == ACTION_SHUFFLE) {
            PlaybackService.shufflePlay(songs, true);
        }

        if (action == ACTION_ADD_TO_QUEUE) {
            PlaybackService.addToQueue(songs);
        }

        if (action == ACTION_ADD_TO_PLAYLIST) {
            // The dialog gets the whole album track list so that all of them can be added to the
            // chosen playlist.
            PlaylistDialog dialog = PlaylistDialog.newInstance(songs);
            dialog.show(activity.getSupportFragmentManager(), "ADD_TO_PLAYLIST");
        }

        if (action == ACTION_SHARE) {
            //--- implement the intent share functionality
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // Each track's getArtist() value is used as a file path and converted into a file Uri.
            // A three-track album produces three Uris in EXTRA_STREAM.
            ArrayList<Uri> files = new ArrayList<Uri>();
            for (int i = 0; i < songs.size(); i++) {
                String path = songs.get(i).getArtist();
                files.add(Uri.fromFile(new File(path)));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            // These flags give the receiving app read and write permission on the shared Uris.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // A wildcard type lets any app that accepts multiple streams appear in the chooser.
            intent.setType("*/*");
            activity.startActivity(Intent.createChooser(intent, "Share Songs in Album " + album.getTitle()));

        }

        if (action == ACTION_EDIT_TAGS) {
            // Tag editing receives both the album entry and its loaded tracks.
            MusicUtils.editAlbumTags(album, songs, activity);

        }

    }
}
