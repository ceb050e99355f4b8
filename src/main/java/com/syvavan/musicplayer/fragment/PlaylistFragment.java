/*
 * Lists playlists by name and opens the chosen one in a PlaylistDetailFragment. reloadPlaylists
 * puts three fixed entries first and then the names PlaylistManager loads. The row position is
 * passed on as the playlist type, so positions 0 to 2 open the built-in lists and higher ones are
 * looked up by name. One detail fragment is created on the first tap and then reused through
 * updatePlaylist. The list is reloaded on pull to refresh and whenever a PlaylistChangedEvent
 * arrives.
 */
package com.syvavan.musicplayer.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.adapter.PlaylistAdapter;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.base.FragmentNavigator;
import com.syvavan.musicplayer.dialogs.AddToPlaylistDialog;
import com.syvavan.musicplayer.events.PlaylistChangedEvent;
import com.syvavan.musicplayer.model.Playlist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.util.PlaylistManager;
import com.syvavan.musicplayer.util.RecyclerItemClickHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistFragment extends BaseFragment {

    //region Properties
    private ImageView createPlaylistButton;
    private AppCompatImageView equalizerButton;
    private RecyclerView playlistView;
    private SwipeRefreshLayout swipeRefresh;
    //endregion

    private MainActivity activity;
    /**
     * Passed once to the adapter in setupList, and afterwards only cleared and refilled in place.
     */
    public ArrayList<String> playlistNames;
    private PlaylistAdapter playlistAdapter;
    /**
     * Created on the first tap and kept, so later taps reach the same instance with its search
     * text and sort choice.
     */
    private PlaylistDetailFragment detailFragment;

    public PlaylistFragment(MainActivity activity) {
        this.activity = activity;
    }

    //region onViewCreated
    private void bindViews(View v) {
        this.equalizerButton = (AppCompatImageView) v.findViewById(R.id.ivEqualizer);
        this.equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showEqualizer();
            }
        });
        this.createPlaylistButton = (ImageView) v.findViewById(R.id.ivCreateNewPlaylist);
        this.createPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddToPlaylistDialog();
            }
        });
        this.playlistView = (RecyclerView) v.findViewById(R.id.rcList);
        this.swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swRefresh);
        TextView emptyView = (TextView) v.findViewById(R.id.tvListEmpty);
        // setupList must come before the reload, which needs the adapter and swipeRefresh.
        setupList();
        if (playlistNames == null) playlistNames = new ArrayList<>();
        // Loads only when the list is empty, so a recreated view keeps the names already loaded.
        if (playlistNames.size() == 0) reloadPlaylists();
    }

    private void showAddToPlaylistDialog(){
        // The create button opens the dialog with an empty track list.
        AddToPlaylistDialog dialog = AddToPlaylistDialog.newInstance(new ArrayList<Track>());
        dialog.show(getActivity().getSupportFragmentManager(), "ADD_TO_PLAYLIST");
    }

    private void setupList(){
        this.playlistView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        if (playlistNames == null) playlistNames = new ArrayList<String>();
        playlistAdapter = new PlaylistAdapter(activity, playlistNames);
        this.playlistView.setAdapter(playlistAdapter);
        RecyclerItemClickHelper.attachTo(playlistView).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, final int position, View v) {
                // For example, with saved playlists "Road" and "Gym" the list reads Recently
                // Added, Most Played, Favourite, Road, Gym. Tapping "Road" passes position 3,
                // which PlaylistDetailFragment treats as a lookup by name.
                final String name = playlistNames.get(position);
                activity.showFragmentContainer();
                if (detailFragment == null) {
                    detailFragment = new PlaylistDetailFragment(activity, name, position);
                    FragmentNavigator.getInstance().replaceFragment(getFragmentManager(), R.id.frame_main, detailFragment);
                }
                else{
                    FragmentNavigator.getInstance().replaceFragment(getFragmentManager(), R.id.frame_main, detailFragment);
                    // The reused fragment is switched to the new name and type after it is put
                    // back in the container.
                    detailFragment.updatePlaylist(name, position);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                reloadPlaylists();
            }
        });
    }
    //endregion

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void onViewCreated(View v) {
        bindViews(v);
    }

    @Override
    public void onResume(){
        super.onResume();
        playlistAdapter.notifyDataSetChanged();
    }

    //region Data Reload
    public void reloadPlaylists(){
        playlistNames.clear();
        playlistNames.add("Recently Added");
        playlistNames.add("Most Played");
        playlistNames.add("Favourite");
        // PlaylistManager loads its playlists with the activity before getPlaylists reads them.
        PlaylistManager.getInstance().loadPlaylists(getActivity());
        List<Playlist> playlists = PlaylistManager.getInstance().getPlaylists();
        for (int i = 0; i < playlists.size(); i ++){
            Playlist playlist = playlists.get(i);
            playlistNames.add(playlist.getName());
        }
        playlistAdapter.notifyDataSetChanged();
        // Stops the refresh spinner even when the reload was not started by a pull.
        swipeRefresh.setRefreshing(false);
    }

    public void scrollToTop(){
        playlistView.scrollToPosition(0);
    }
    //endregion
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getAgainPlaylist(PlaylistChangedEvent e) {
        // Delivered sticky on the main thread. PlaylistDetailFragment posts this event after a
        // cover change, and any error from the reload is only printed.
        try {
            reloadPlaylists();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
