/*
 * Shows the device's tracks in a list with ticks so the user can add the chosen ones to one
 * playlist. SongLoadTask fills the static allSongs cache, which is copied or filtered by title
 * into displayedSongs, sorted, and shown through SongSelectAdapter, whose selected array runs in
 * step with displayedSongs. The search box, the sort popup, pull to refresh and EventBus events
 * all lead back into filterSongs, sortSongs or loadSongs. The Add button hands the ticked tracks
 * to PlaylistManager. bindViews has to run first, since the list methods use the adapter and views
 * it sets up.
 */
package com.syvavan.musicplayer.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.adapter.SongSelectAdapter;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.events.NextSongEvent;
import com.syvavan.musicplayer.events.SongListChangedEvent;
import com.syvavan.musicplayer.model.MediaItem;
import com.syvavan.musicplayer.model.Playlist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.loader.SongListListener;
import com.syvavan.musicplayer.loader.SongLoadTask;
import com.syvavan.musicplayer.util.PlaylistManager;
import com.syvavan.musicplayer.util.RecyclerItemClickHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives loaded tracks as a SongListListener and reacts to the search box as a TextWatcher.
 */
public class AddSongsFragment extends BaseFragment implements SongListListener, TextWatcher {


    private RelativeLayout searchLayout;
    private ImageView backButton;
    private EditText searchText;
    private ImageView clearSearchButton;
    private RelativeLayout topBar;
    private ImageView backIcon;
    private AppCompatImageView sortButton;
    private AppCompatImageView searchButton;
    private AppCompatImageView equalizerButton;
    private TextView addButton;
    private RecyclerView songList;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * Chooses the comparator in sortSongs: 0 uses the title comparators, 1 the Track folder-name
     * ones, 2 the Track genre ones and 3 the date-added ones. Any other value leaves the order as
     * it is, but the ticks are still put back.
     */
    private int sortType = 0;     // 0: sort by title, 1: sort by album, 2: sort by artist, 3: sort by date added
    /**
     * When false, sortSongs uses the reverse comparators. The value is kept between openings of
     * the popup, so its radio buttons show the current choice.
     */
    private boolean sortAscending = true;

    private SongSelectAdapter adapter;
    /**
     * Static, so the loaded tracks outlive this fragment and every instance shares them. bindViews
     * reloads only when it is empty.
     */
    public static ArrayList<Track> allSongs;
    /**
     * The filtered, sorted slice of allSongs that the list shows. adapter.selected[i] is the tick
     * for entry i, so each change in its size is followed by a new selected array.
     */
    public ArrayList<Track> displayedSongs;
    /**
     * Stays null until the sort menu is first opened. After that it holds the most recent popup.
     */
    PopupWindow sortPopup;

    MainActivity activity;

    /**
     * The playlist that addSelectedToPlaylist adds tracks to.
     */
    public Playlist playlist;

    public AddSongsFragment(MainActivity mainActivity,Playlist playlist) {
        activity = mainActivity;
        this.playlist=playlist;
    }

    /**
     * Walks adapter.songs by index and reads the tick at the same index in adapter.selected, so
     * the two must be the same length. Example: with five rows where rows 1 and 3 are ticked and
     * only row 3 is accepted, addedCount ends at 1.
     */
    private void addSelectedToPlaylist() {
        int addedCount = 0;
        for(int i=0;i<adapter.songs.size();i++) {
            Track track = adapter.songs.get(i);
            // addedCount only grows when addSongToPlaylist reports success, so tracks it rejects
            // are not counted in the toast.
            if(adapter.selected[i] && PlaylistManager.getInstance().addSongToPlaylist(track,playlist,getActivity()))
                addedCount ++;
        }
        if(addedCount>0){
            String messageFormat = getResources().getString(R.string.youhavebeenaddtoplaylist).toString();
            // The count is passed to String.format as a String, not as a number.
            Toast.makeText(getActivity(), String.format(messageFormat, addedCount+""),Toast.LENGTH_SHORT).show();
        }
    }
    private void setupList() {
        // filterSongs and onSongsLoaded change displayedSongs in place and never reassign it, so
        // the list handed to the adapter here stays the one they fill.
        songList.setLayoutManager(new LinearLayoutManager(this.context,RecyclerView.VERTICAL,false));
        if(displayedSongs==null)
            displayedSongs = new ArrayList<>();
        adapter = new SongSelectAdapter(activity,displayedSongs);
        songList.setAdapter(adapter);
        RecyclerItemClickHelper.attachTo(songList)
                .setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, int position, View v) {
                        // Plays the whole shown list, in its current filtered and sorted order,
                        // starting at the tapped row. Every row is then redrawn.
                        PlaybackService.playSongs(displayedSongs, position, true);
                        adapter.notifyDataSetChanged();
                    }
                });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads from the device instead of the cache, and onSongsLoaded
                // stops the spinner.
                loadSongs();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }


    /**
     * Example: if the song numbered 7 is ticked at index 0 and the sort moves it to index 3, then
     * selected[3] becomes true and selected[0] follows whichever song lands there. Two tracks with
     * the same number share one tick.
     */
    private void sortSongs() {
        // The ticks are noted by media id and put back after the sort, so they stay on their songs.
        HashSet<Integer> ticked = new HashSet<>();
        for(int i=0;i<displayedSongs.size();i++)
            if(adapter.selected[i]) ticked.add(displayedSongs.get(i).getNumber());
        if (sortAscending) {
            switch(sortType) {
                case 0:
                    Collections.sort(displayedSongs,MediaItem.titleComparator);
                    break;
                case 1:
                    Collections.sort(displayedSongs,Track.folderNameComparator);
                    break;
                case 2:
                    Collections.sort(displayedSongs,Track.genreComparator);
                    break;
                case 3:
                    Collections.sort(displayedSongs,MediaItem.dateAddedComparator);
                    break;
            }
        } else {
            switch(sortType) {
                case 0:
                    Collections.sort(displayedSongs, MediaItem.titleReverseComparator);
                    break;
                case 1:
                    Collections.sort(displayedSongs, Track.folderNameReverseComparator);
                    break;
                case 2:
                    Collections.sort(displayedSongs, Track.genreReverseComparator);
                    break;
                case 3:
                    Collections.sort(displayedSongs, MediaItem.dateAddedReverseComparator);
                    break;
            }
        }
        // Assumes selected is at least as long as displayedSongs, which filterSongs and
        // onSongsLoaded ensure by sizing it to the list.
        for(int i=0;i<displayedSongs.size();i++)
            adapter.selected[i] = ticked.contains(displayedSongs.get(i).getNumber());
        adapter.notifyDataSetChanged();
        // Search and loading also call this before any menu has been opened, hence the null check.
        // After a menu choice, this closes the popup.
        if(sortPopup != null)
            sortPopup.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both branches rebuild displayedSongs through filterSongs, which clears every tick, and
        // then sort it again, because filterSongs copies allSongs in cache order. Only the clear
        // button's visibility differs.
        if(!TextUtils.isEmpty(s.toString())){
            clearSearchButton.setVisibility(View.VISIBLE);
            filterSongs(s.toString());
            adapter.notifyDataSetChanged();
            sortSongs();
        } else {
            clearSearchButton.setVisibility(View.INVISIBLE);
            filterSongs("");
            adapter.notifyDataSetChanged();
            sortSongs();
        }
    }

    @Override
    public void onSongsLoaded(ArrayList<Track> songList) {
        try {
            // The cache is refilled in place rather than replaced, so the static list object is
            // kept. A new selected array means no ticks survive a reload.
            allSongs.clear();
            allSongs.addAll(songList);
            displayedSongs.clear();
            displayedSongs.addAll(allSongs);
            adapter.selected = new boolean[displayedSongs.size()];
            emptyView.setVisibility(displayedSongs.size() > 0 ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // The sort runs last, since the loaded list comes in whatever order the task returns.
            sortSongs();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public void loadSongs() {
        // The spinner starts here and is stopped in onSongsLoaded when the task reports back
        // through setListener(this).
        refreshLayout.setRefreshing(true);
        SongLoadTask task = new SongLoadTask(context);
        task.setListener(this);
        task.execute();
    }

    /**
     * Because the subscription is sticky, the last SongListChangedEvent posted before registration
     * is still delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getAgainSongList(SongListChangedEvent songListChangedEvent) {
        try {
            try {
                // Waits 200 ms on the main thread before reloading.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loadSongs();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void playNextSong(NextSongEvent nextSongEvent) {
        try {
        // The only response to a NextSongEvent is a redraw of every row.
        adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_songs_to_playlist;
    }
    private void bindViews(View view) {
        searchLayout = (RelativeLayout)view.findViewById(R.id.rlTopBarSearch);
        backButton = (ImageView) view.findViewById(R.id.btnBack);
        searchText = (EditText)view.findViewById(R.id.et_search_text);
        clearSearchButton = (ImageView)view.findViewById(R.id.btn_search_close);
        topBar = (RelativeLayout)view.findViewById(R.id.rlTopBar);
        backIcon = (ImageView) view.findViewById(R.id.ivBack);
        sortButton = (AppCompatImageView) view.findViewById(R.id.ivSort);
        searchButton = (AppCompatImageView) view.findViewById(R.id.ivSearch);
        equalizerButton = (AppCompatImageView) view.findViewById(R.id.ivEqualizer);
        addButton = view.findViewById(R.id.tvAdd);
        // Every edit to the search box reaches afterTextChanged, which filters and re-sorts the
        // list.
        searchText.addTextChangedListener(this);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topBar.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                // Brings up the keyboard for the search field that was just shown and focused.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText, 0);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 topBar.setVisibility(View.VISIBLE);
                 searchLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding the search bar leaves the filter text in place, so the list stays
                // filtered.
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.collapseExtraPages();
            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which restores the full list and
                // clears all ticks.
                searchText.setText("");
                clearSearchButton.setVisibility(View.INVISIBLE);
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortMenu(view);
            }
        });
        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showEqualizer();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracks are added before the page collapses, while the adapter and its ticks
                // are still in place.
                addSelectedToPlaylist();
                activity.collapseExtraPages();
            }
        });

        songList = (RecyclerView)view.findViewById(R.id.rcList);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swRefresh);
        emptyView = (TextView) view.findViewById(R.id.tvListEmpty);
        // setupList runs before loadSongs or filterSongs because both use the adapter and
        // refreshLayout. allSongs is created just below for the same reason.
        setupList();
        if(allSongs==null)
            allSongs = new ArrayList<>();
        if(allSongs.size()==0)
            loadSongs();
        else {
            // A new page starts with an empty list: fill it from the cache.
            filterSongs("");
            sortSongs();
        }

    }

    /**
     * Inflates a new popup on each call and checks the radio buttons that match sortType and
     * sortAscending. Each button sets its field and calls sortSongs, which sorts the list and
     * closes this popup.
     */
    private void showSortMenu(View view) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sortMenu = inflater.inflate(R.layout.add_to_playlist_song_sort_layout,null);
        RadioButton sort_by_title = (AppCompatRadioButton) sortMenu.findViewById(R.id.sort_by_title);
        RadioButton sort_by_album = (AppCompatRadioButton) sortMenu.findViewById(R.id.sort_by_album);
        RadioButton sort_by_artist = (AppCompatRadioButton) sortMenu.findViewById(R.id.sort_by_artist);
        RadioButton sort_by_date_added = (AppCompatRadioButton) sortMenu.findViewById(R.id.sort_by_date_added);
        RadioButton sort_order_asc = (AppCompatRadioButton) sortMenu.findViewById(R.id.sort_order_asc);
        RadioButton sort_order_desc = (AppCompatRadioButton) sortMenu.findViewById(R.id.sort_order_desc);
        sort_by_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortType = 0;
                sortSongs();
            }
        });
        if(sortType==0)
            sort_by_title.setChecked(true);
        sort_by_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortType = 1;
                sortSongs();
            }
        });
        if(sortType==1)
            sort_by_album.setChecked(true);
        sort_by_artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortType = 2;
                sortSongs();
            }
        });
        if(sortType==2)
            sort_by_artist.setChecked(true);
        sort_by_date_added.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortType = 3;
                sortSongs();
            }
        });
        if(sortType==3)
            sort_by_date_added.setChecked(true);
        sort_order_asc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortAscending = true;
                sortSongs();
            }
        });
        if(sortAscending)
            sort_order_asc.setChecked(true);
        sort_order_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortAscending = false;
                sortSongs();
            }
        });
        if(!sortAscending)
            sort_order_desc.setChecked(true);
        sortPopup = new PopupWindow(
                sortMenu,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true
        );

        // The popup is placed at the top-right corner of the window that holds the sort button.
        sortPopup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onViewCreated(View view) {
        bindViews(view);
    }

    /**
     * Keeps the tracks whose title contains the search text, case-insensitively, in allSongs
     * order. For example, "lo" matches "Hello" and "LOVE". Every path ends with a fresh all-false
     * selected array sized to the result.
     */
    private void filterSongs(String searchString){
        displayedSongs.clear();
        // An empty search copies the whole cache without comparing titles.
        if(searchString.equals("")) {
            displayedSongs.addAll(allSongs);
            adapter.selected = new boolean[displayedSongs.size()];
            return;
        }
        for(int i=0;i<allSongs.size();i++){
            Track track = allSongs.get(i);
            if(track.getTitle().toLowerCase().contains(searchString.toLowerCase())){
                displayedSongs.add(track);
            }
        }
        adapter.selected = new boolean[displayedSongs.size()];
    }
}
