/*
 * Lists the tracks in PlaybackService's current playlist. Tapping a row plays the list from that
 * position, and a swipe refresh re-reads the playlist into the same list the adapter shows. A
 * delivered NextSongEvent or a resume only redraws the rows.
 */
package com.syvavan.musicplayer.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.adapter.SongAdapter;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.events.NextSongEvent;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.RecyclerItemClickHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingFragment extends BaseFragment {

    private MainActivity activity;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView backButton;
    private SongAdapter adapter;
    /**
     * The adapter holds this same list object, so refreshSongs refills it in place instead of
     * replacing it.
     */
    public ArrayList<Track> songs;

    public PlayingFragment(MainActivity activity) {
        this.activity = activity;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rcList);
        refreshLayout = view.findViewById(R.id.swRefresh);
        emptyView = view.findViewById(R.id.tvListEmpty);
        backButton = view.findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.collapseExtraPages();
            }
        });
        setupList();
        refreshSongs();
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Keeps a list assigned before the views were created.
        if (songs == null)
            songs = new ArrayList<>();
        adapter = new SongAdapter(activity, songs);
        recyclerView.setAdapter(adapter);

        RecyclerItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View v) {
                // Plays this list starting at the tapped row, then redraws all rows.
                PlaybackService.playSongs(songs, position, true);
                adapter.notifyDataSetChanged();

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshSongs();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    public void refreshSongs() {
        // The spinner is set and cleared within one call, because the playlist is copied
        // synchronously.
        refreshLayout.setRefreshing(true);
        songs.clear();
        songs.addAll(PlaybackService.getPlaylist());
        // The empty message shows only when the playlist has no tracks.
        emptyView.setVisibility(songs.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }



    public void reloadSongs(){
        refreshSongs();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playing;
    }

    @Override
    public void onViewCreated(View view) {
        initViews(view);
    }

    /**
     * Sticky delivery means the most recent NextSongEvent also arrives right after registration.
     * If that happens before initViews, adapter is still null and the resulting exception is
     * caught and printed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void playNextSong(NextSongEvent event) {
        try{
            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


}
