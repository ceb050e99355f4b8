/*
 * Shows the device's song list in a RecyclerView, with a title search and a sort popup. The list
 * comes from a SongLoadTask, whose result is copied into the static allSongs and then into
 * displayedSongs. Search rebuilds displayedSongs from allSongs, and sorting reorders
 * displayedSongs in place. Tapping a row hands displayedSongs to PlaybackService, so playback
 * follows the filtered and sorted order on screen. Setup has a required order: onViewCreated binds
 * the views, then builds the adapter, and only after that can loading start, because onSongsLoaded
 * needs the adapter, the refresh layout and both lists.
 */
package com.syvavan.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.adapter.SongAdapter4;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.loader.SongListListener;
import com.syvavan.musicplayer.loader.SongLoadTask;
import com.syvavan.musicplayer.events.NextSongEvent;
import com.syvavan.musicplayer.events.SongListChangedEvent;
import com.syvavan.musicplayer.util.RecyclerItemClickHelper;
import com.syvavan.musicplayer.model.MediaItem;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the SongListListener for its own load task and as the TextWatcher for the search field.
 * Only afterTextChanged does any work; the other two TextWatcher callbacks are empty.
 */
public class SongsFragment extends BaseFragment implements SongListListener, TextWatcher {


    /**
     * Static, so it is shared by every instance and outlives the view. onResume and initViews skip
     * reloading while it still holds songs. onSongsLoaded refills it with clear and addAll, so it
     * must already be non-null when a load finishes. initViews makes sure of that.
     */
    public static ArrayList<Track> allSongs;
    /**
     * The adapter and PlaybackService.playSongs get this same list object, so it must be changed in
     * place. Assigning a new list would leave the adapter showing the old one.
     */
    public ArrayList<Track> displayedSongs;
    /**
     * Set only by showSortMenu. applySort dismisses it after each sort, so picking an option
     * closes the popup.
     */
    PopupWindow sortPopup;
    MainActivity activity;
    private RecyclerView recyclerView;
    private SongAdapter4 adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    private RelativeLayout searchBar;
    private ImageView backButton;
    private ImageView clearSearchButton;
    private EditText searchText;
    private RelativeLayout topBar;
    private AppCompatImageView sortButton;
    private AppCompatImageView searchButton;
    private AppCompatImageView equalizerButton;
    /**
     * Selects the comparator in applySort. Values 0 to 5 map to the popup's six radio buttons in
     * the order they are set up in showSortMenu.
     */
    private int sortMode = 0;
    /**
     * True picks the first switch in applySort, false picks the reverse comparators. It starts
     * ascending.
     */
    private boolean sortAscending = true;

    private StartAppNativeAd nativeAd;

    /**
     * Keeps the activity for building the adapter, expanding the player, showing the equalizer and
     * inflating the sort popup. It also creates the native ad object from that activity.
     */
    public SongsFragment(MainActivity activity) {
        // Native ad listener; it is created but never registered
        new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                adapter.setNativeAds(nativeAd.getNativeAds());
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {

            }
        };
        this.activity = activity;
        nativeAd = new StartAppNativeAd(activity);
    }


    /**
     * Needs recyclerView and refreshLayout to be bound first, which initViews does. The adapter is
     * built around the displayedSongs object itself, so every later change must go through that
     * same list.
     */
    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        if (displayedSongs == null) {
            displayedSongs = new ArrayList<>();
        }

        adapter = new SongAdapter4(activity, this, displayedSongs);

        recyclerView.setAdapter(adapter);

        // Click handling is attached through RecyclerItemClickHelper instead of the adapter, and
        // it reads the row type from the adapter at tap time.
        RecyclerItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // The song is played only when adapter.getItemViewType returns 0 for the row.
                // Playback gets displayedSongs, so it follows the current filtered and sorted order.
                if (adapter.getItemViewType(position) == 0) {
                    // Turns the adapter position into an index into displayedSongs. The result
                    // goes straight to playSongs as the start position in that list.
                    int index = adapter.toSongIndex(position);
                    PlaybackService.playSongs(displayedSongs, index, true);
                    // Redraws every row after playback starts, then expands the player through the
                    // activity.
                    adapter.notifyDataSetChanged();
                    activity.expandPlayer();
                } else {
                    adapter.toSongIndex(position);
                }
            }
        });

        // Pulling down to refresh runs a full reload. The spinner that this gesture shows is
        // cleared in onSongsLoaded.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSongs();
            }
        });
    }

    /**
     * The sort operates on displayedSongs only. A sortMode outside 0 to 5 leaves the order
     * unchanged but still runs the steps after the switch.
     */
    private void applySort() {
        if (sortAscending) {
            switch (sortMode) {
                case 0:
                    Collections.sort(displayedSongs, MediaItem.titleComparator);
                    break;
                case 1:
                    Collections.sort(displayedSongs, Track.folderNameComparator);
                    break;
                case 2:
                    Collections.sort(displayedSongs, Track.genreComparator);
                    break;
                case 3:
                    Collections.sort(displayedSongs, Track.lastModifiedComparator);
                    break;
                case 4:
                    // For size there is no named comparator, so a lambda compares the long
                    // fileSize values. For sizes 3 and 5, Long.compare(3, 5) is negative, so the 3
                    // comes first.
                    Collections.sort(displayedSongs, (t1, t2) -> Long.compare(t1.fileSize, t2.fileSize));
                    break;
                case 5:
                    Collections.sort(displayedSongs, MediaItem.dateAddedComparator);
                    break;
            }
        } else {
            switch (sortMode) {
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
                    Collections.sort(displayedSongs, Track.lastModifiedReverseComparator);
                    break;
                case 4:
                    // Swapping the arguments reverses the order. For sizes 3 and 5,
                    // Long.compare(5, 3) is positive, so the 5 comes first.
                    Collections.sort(displayedSongs, (t1, t2) -> Long.compare(t2.fileSize, t1.fileSize));
                    break;
                case 5:
                    Collections.sort(displayedSongs, MediaItem.dateAddedReverseComparator);
                    break;
            }
        }

        // Runs after every sort, including when the mode matched no case, so the rows always match
        // the list's current order.
        adapter.notifyDataSetChanged();

        if (sortPopup != null) {
            sortPopup.dismiss();
        }
    }

    /**
     * If allSongs is null or empty, it loads from scratch. If songs are already cached but
     * displayedSongs is empty, it refills and sorts from the cache without a new load.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (allSongs == null || allSongs.size() == 0) {
            loadSongs();
        } else {
            if (displayedSongs.size() == 0) {
                displayedSongs.addAll(allSongs);
                applySort();
            }
        }
    }

    /**
     * Runs after each edit of the search field. Both branches filter, redraw and re-sort, so the
     * current sort order survives every keystroke. The only difference is whether the clear button
     * is shown.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s.toString())) {
            clearSearchButton.setVisibility(View.VISIBLE);

            // filterSongs rebuilds displayedSongs in place from allSongs, so removing characters
            // brings back songs that were hidden.
            filterSongs(s.toString());
            adapter.notifyDataSetChanged();
            applySort();
        } else {
            clearSearchButton.setVisibility(View.INVISIBLE);

            filterSongs("");
            adapter.notifyDataSetChanged();
            applySort();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Starts an asynchronous load and shows the refresh spinner. onSongsLoaded later gets the
     * result as this fragment's listener, and that is where the spinner stops. Each call creates a
     * new task, so repeated calls can run more than one load.
     */
    public void loadSongs() {
        refreshLayout.setRefreshing(true);
        SongLoadTask task = new SongLoadTask(context);
        task.setListener(this);
        task.execute();
    }


    @Override
    public int getLayoutId() {
        return com.syvavan.musicplayer.R.layout.fragment_songs;
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * A sticky subscription gets an event posted before registration as well as later ones. The
     * handler runs on the main thread. It waits 200 ms on that thread and then reloads, and any
     * exception is printed instead of thrown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getAgainSongList(SongListChangedEvent event) {
        try {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            loadSongs();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also sticky and on the main thread. It only redraws the rows and leaves the list contents
     * and order unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void playNextSong(NextSongEvent event) {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds the search and top-bar controls and wires their clicks. After that it binds the list
     * views, and only then calls setupList and possibly loadSongs, because both need recyclerView
     * and refreshLayout.
     */
    private void initViews(View view) {

        searchBar = (RelativeLayout) view.findViewById(com.syvavan.musicplayer.R.id.rlTopBarSearch);
        backButton = (ImageView) view.findViewById(com.syvavan.musicplayer.R.id.btnBack);
        searchText = (EditText) view.findViewById(com.syvavan.musicplayer.R.id.et_search_text);
        clearSearchButton = (ImageView) view.findViewById(com.syvavan.musicplayer.R.id.btn_search_close);
        topBar = (RelativeLayout) view.findViewById(com.syvavan.musicplayer.R.id.rlTopBar);
        sortButton = (AppCompatImageView) view.findViewById(com.syvavan.musicplayer.R.id.ivSort);
        searchButton = (AppCompatImageView) view.findViewById(com.syvavan.musicplayer.R.id.ivSearch);
        equalizerButton = (AppCompatImageView) view.findViewById(com.syvavan.musicplayer.R.id.ivEqualizer);

        // Registers this fragment as the watcher, so each edit reaches afterTextChanged.
        searchText.addTextChangedListener(this);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topBar.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                // Opening search hides the top bar, shows the search bar, focuses the field and
                // asks for the soft keyboard. The back button below undoes these steps but keeps
                // the typed text, so the filter stays in effect.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText, 0);


            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topBar.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                searchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text calls afterTextChanged, which restores the full sorted list
                // and already hides this button.
                searchText.setText("");
                clearSearchButton.setVisibility(View.INVISIBLE);
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenu(v);
            }
        });

        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showEqualizer();
            }
        });

        // Bound after the click wiring but before setupList, which uses these fields at once.
        recyclerView = (RecyclerView) view.findViewById(com.syvavan.musicplayer.R.id.rcList);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(com.syvavan.musicplayer.R.id.swRefresh);
        emptyText = (TextView) view.findViewById(com.syvavan.musicplayer.R.id.tvListEmpty);

        setupList();

        // allSongs may already be filled from an earlier instance, since it is static. In that
        // case no reload happens here.
        if (allSongs == null) {
            allSongs = new ArrayList<>();
        }

        if (allSongs.size() == 0) {
            loadSongs();
        }

    }


    /**
     * Inflates a new copy of the popup each time it opens. It pre-checks the radio buttons that
     * match sortMode and sortAscending, and each button writes its value and calls applySort.
     */
    private void showSortMenu(View v) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the inflated root is not attached to any view group. The PopupWindow
        // then holds it as its content.
        @SuppressLint("InflateParams") View rootView = inflater.inflate(com.syvavan.musicplayer.R.layout.song_sort_layout, null);

        AppCompatRadioButton sortByTitle = rootView.findViewById(com.syvavan.musicplayer.R.id.sort_by_title);
        AppCompatRadioButton sortByAlbum = rootView.findViewById(com.syvavan.musicplayer.R.id.sort_by_album);
        AppCompatRadioButton sortByArtist = rootView.findViewById(com.syvavan.musicplayer.R.id.sort_by_artist);
        AppCompatRadioButton sortByDuration = rootView.findViewById(com.syvavan.musicplayer.R.id.sort_by_duration);
        AppCompatRadioButton sortBySize = rootView.findViewById(com.syvavan.musicplayer.R.id.sort_by_size);
        AppCompatRadioButton sortByDateAdded = rootView.findViewById(com.syvavan.musicplayer.R.id.sort_by_date_added);

        sortByTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = 0;
                applySort();
            }
        });

        // Checking a button here only marks the current choice. The click listener does not fire,
        // so no sort runs when the popup opens.
        if (sortMode == 0) {
            sortByTitle.setChecked(true);
        }

        sortByAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = 1;
                applySort();
            }
        });

        if (sortMode == 1) {
            sortByAlbum.setChecked(true);
        }

        sortByArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = 2;
                applySort();
            }
        });

        if (sortMode == 2) {
            sortByArtist.setChecked(true);
        }

        sortByDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = 3;
                applySort();
            }
        });

        if (sortMode == 3) {
            sortByDuration.setChecked(true);
        }

        sortBySize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = 4;
                applySort();
            }
        });

        if (sortMode == 4) {
            sortBySize.setChecked(true);
        }

        sortByDateAdded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMode = 5;
                applySort();
            }

        });

        if (sortMode == 5) {
            sortByDateAdded.setChecked(true);
        }

        AppCompatRadioButton sortOrderAsc = rootView.findViewById(com.syvavan.musicplayer.R.id.sort_order_asc);
        AppCompatRadioButton sortOrderDesc = rootView.findViewById(com.syvavan.musicplayer.R.id.sort_order_desc);

        sortOrderAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAscending = true;
                applySort();
            }
        });

        if (sortAscending) {
            sortOrderAsc.setChecked(true);
        }

        sortOrderDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAscending = false;
                applySort();
            }
        });

        if (!sortAscending) {
            sortOrderDesc.setChecked(true);
        }

        // Wraps its content size and is created focusable. It is placed at the top right of the
        // window that holds the tapped sort button, with no offset.
        sortPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopup.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 0, 0);
    }

    @Override
    public void onViewCreated(View view) {
        initViews(view);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Clears displayedSongs and refills it from allSongs. An empty query copies every song.
     * Otherwise a song is kept when its title contains the query, ignoring case. For example, the
     * query "love" keeps "Lovely Day" and drops "Yesterday". The original order is kept, so
     * callers sort again afterwards.
     */
    private void filterSongs(String query) {
        displayedSongs.clear();
        if (query.equals("")) {
            displayedSongs.addAll(allSongs);
        } else {
            for (int i = 0; i < allSongs.size(); i++) {
                Track song = allSongs.get(i);

                // Both sides go through toLowerCase before contains, so case never affects a
                // match.
                if (song.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    displayedSongs.add(song);
                }
            }
        }
    }

    /**
     * Called with the loaded songs. It replaces the contents of allSongs and displayedSongs
     * without replacing the list objects, so the adapter and any list handed to playback stay
     * linked. The text in the search field is not applied here, so displayedSongs ends up with
     * every loaded song.
     */
    @Override
    public void onSongsLoaded(ArrayList<Track> songs) {
        try {
            allSongs.clear();
            allSongs.addAll(songs);

            displayedSongs.clear();
            displayedSongs.addAll(allSongs);

            // The empty-list message shows only when the load returned no songs.
            emptyText.setVisibility(displayedSongs.size() > 0 ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // Sorts last, by the current mode and direction, so a fresh load appears in the order
            // the user chose.
            applySort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
