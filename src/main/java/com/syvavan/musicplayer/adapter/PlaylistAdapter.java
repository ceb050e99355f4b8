/*
 * Binds the names list into rows, each showing a name, a cover read from preferences under that
 * name, and a more button that opens the row menu. The menu turns a row position into a
 * user-playlist index by subtracting the built-in count. Adding songs opens AddSongsFragment in
 * the main frame. Deleting removes the playlist from PlaylistManager and then from names, which
 * the adapter holds by reference, so the caller's list changes too.
 */
package com.syvavan.musicplayer.adapter;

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
import com.syvavan.musicplayer.base.FragmentNavigator;
import com.syvavan.musicplayer.fragment.AddSongsFragment;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.PlaylistManager;

import java.util.ArrayList;

/**
 * Lists playlist names: rows 0 to 2 are the built-in Recently Added, Most Played and Favourite
 * lists, and row n + 3 is user playlist n of PlaylistManager, in the order
 * PlaylistFragment.reloadPlaylists adds them. Only user playlists get a row menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    /**
     * Subtracted from row positions to get PlaylistManager indices; for example, row 4 is user
     * playlist 1.
     */
    private static final int BUILT_IN_COUNT = 3;

    public MainActivity activity;
    /**
     * Not copied: deletePlaylist removes from this same list object.
     */
    public ArrayList<String> names;

    public PlaylistAdapter(MainActivity activity, ArrayList<String> names) {
        this.activity = activity;
        this.names = names;
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        ImageView moreButton;

        PlaylistViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.ivPlaylistArt);
            name = (TextView) view.findViewById(R.id.tvPlaylistName);
            moreButton = (ImageView) view.findViewById(R.id.ivPlaylistMore);
        }

        void bind(final int position) {
            String playlistName = names.get(position);
            name.setText(playlistName);
            // The same cover key and placeholder index as PlaylistDetailFragment uses for this row.
            AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(activity, CommonUtils.getPreference(activity, "PlaylistAlbumArt-" + playlistName, ""), cover, position);
            // Hiding the button on rows 0 to 2 keeps position - BUILT_IN_COUNT in the menu actions
            // from going negative.
            moreButton.setVisibility(position < BUILT_IN_COUNT ? View.GONE : View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is fixed when the row is bound. It stays right only because
                    // each list change here calls notifyDataSetChanged, which rebinds the rows.
                    showPopupMenu(moreButton, position);
                }
            });
        }
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public void showPopupMenu(ImageView button, final int position) {
        PopupMenu popupMenu = new PopupMenu(activity, button);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_playlist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.mnuAddSongs:
                        addSongs(position);
                        break;
                    case R.id.mnuDelete:
                        deletePlaylist(position);
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void addSongs(int position) {
        // Row 5 gives getPlaylists().get(2); this relies on names and the manager's playlists
        // being in the same order.
        AddSongsFragment fragment = new AddSongsFragment(activity, PlaylistManager.getInstance().getPlaylists().get(position - BUILT_IN_COUNT));
        activity.showFragmentContainer();
        FragmentNavigator.getInstance().replaceFragment(activity.getSupportFragmentManager(), R.id.frame_main, fragment);
    }

    private void deletePlaylist(int position) {
        // The manager removes by user-playlist index and names by row position, so both lose the
        // same entry.
        PlaylistManager.getInstance().deletePlaylist(position - BUILT_IN_COUNT, activity);
        names.remove(position);
        // Rebinds every row so the positions captured by the remaining rows' listeners shift down
        // past the deleted one.
        notifyDataSetChanged();
    }
}
