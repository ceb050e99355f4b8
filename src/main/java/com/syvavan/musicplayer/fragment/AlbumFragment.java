/*
 * Shows the device's albums as a two-column grid that the user can search, sort and open. Loaded
 * albums are kept in the static cachedAlbums list, shared by every instance. albumList is the
 * filtered and sorted copy that the adapter draws. A load starts in loadAlbums, and AlbumLoadTask
 * hands the result back to onAlbumsLoaded. That method refills the cache, applies the current
 * search text again, then sorts. Event bus messages, a pull to refresh, and onResume can each
 * start a reload. Text changes and the sort popup only rebuild albumList from the cache, with no
 * new load.
 */
package com.syvavan.musicplayer.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.adapter.AlbumAdapter;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.base.FragmentNavigator;
import com.syvavan.musicplayer.events.AlbumArtChangedEvent;
import com.syvavan.musicplayer.events.RefreshListEvent;
import com.syvavan.musicplayer.events.SongListChangedEvent;
import com.syvavan.musicplayer.model.Song;
import com.syvavan.musicplayer.loader.AlbumLoadTask;
import com.syvavan.musicplayer.loader.AlbumsView;
import com.syvavan.musicplayer.util.RecyclerItemClickHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumFragment extends BaseFragment implements AlbumsView, TextWatcher {
    /**
     * Static, so a new AlbumFragment can fill its grid in onResume without loading again;
     * initViews creates it if it is null.
     */
    public static ArrayList<Song> cachedAlbums;
    private AppCompatImageView equalizerButton;
    private AlbumAdapter adapter;
    private MainActivity activity;
    /**
     * Filled from cachedAlbums by filterAlbums and sorted in place; the grid's click positions
     * index into this list, not into the cache.
     */
    public ArrayList<Song> albumList;
    private ImageView backButton;
    private AlbumDetailFragment detailFragment;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by a song-list event that arrives while the fragment is not resumed; onResume clears it
     * and reloads once.
     */
    private boolean reloadPending;
    private TextView emptyView;
    private AppCompatImageView searchButton;
    private EditText searchText;
    private ImageView searchCloseButton;
    private AppCompatImageView sortButton;
    // 0 = album, 1 = number of tracks, 2 = year of release, 3 = artist
    private int sortMode;
    /**
     * Works with sortMode in sortAlbums; true picks the forward comparators, false the reverse
     * ones.
     */
    private boolean sortAscending = true;
    /**
     * The activity is kept for the adapter, for showing the detail container and for opening the
     * equalizer.
     */
    public AlbumFragment(MainActivity activity) {
        this.activity = activity;
    }

    private void setupRecyclerView() {
        // Two columns per row.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 2));
        if (albumList == null) {
            albumList = new ArrayList<>();
        }
        // The adapter is given albumList itself; this class only changes that list in place
        // (clear, addAll, sort) and never reassigns it afterwards, so notifyDataSetChanged is
        // enough to show new contents.
        adapter = new AlbumAdapter(this.activity, this.albumList);

        recyclerView.setAdapter(adapter);
        RecyclerItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view) {
                // position refers to the filtered and sorted albumList, so the album opened is the
                // one shown in that cell.
                Song song = albumList.get(position);

                AlbumFragment.this.activity.showFragmentContainer();
                // The first click creates the detail fragment. Later clicks put the same instance
                // back in frame_main and call updateAlbum to point it at the new album and
                // position.
                if (AlbumFragment.this.detailFragment == null) {
                    AlbumFragment.this.detailFragment = new AlbumDetailFragment(AlbumFragment.this.activity, song, position);
                    FragmentNavigator.getInstance().replaceFragment(AlbumFragment.this.getFragmentManager(), R.id.frame_main, AlbumFragment.this.detailFragment);
                } else {
                    FragmentNavigator.getInstance().replaceFragment(AlbumFragment.this.getFragmentManager(), R.id.frame_main, AlbumFragment.this.detailFragment);
                    AlbumFragment.this.detailFragment.updateAlbum(song, position);
                }
            }
        });
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AlbumFragment.this.loadAlbums();
            }
        });
    }

    /**
     * Picks one of Song's comparators from sortMode, or its reverse form when sortAscending is
     * false. A sortMode outside 0 to 3 leaves the order as it is, but the grid is still redrawn.
     */
    private void sortAlbums() {
        if (sortAscending) {
            if (sortMode != 0) {
                if (sortMode != 1) {
                    if (sortMode != 2) {
                        if (sortMode == 3) {
                            Collections.sort(this.albumList, Song.artistComparator);
                        }
                    } else {
                        Collections.sort(this.albumList, Song.durationComparator);
                    }
                } else {
                    Collections.sort(this.albumList, Song.trackNumberComparator);
                }
            } else {
                Collections.sort(this.albumList, Song.titleComparator);
            }
        } else {
            if (sortMode != 0) {
                if (sortMode != 1) {
                    if (sortMode != 2) {
                        if (sortMode == 3) {
                            Collections.sort(this.albumList, Song.artistReverseComparator);
                        }
                    } else {
                        Collections.sort(this.albumList, Song.durationReverseComparator);
                    }
                } else {
                    Collections.sort(this.albumList, Song.trackNumberReverseComparator);
                }
            } else {
                Collections.sort(this.albumList, Song.titleReverseComparator);
            }
        }
        adapter.notifyDataSetChanged();
        // Each option in the sort popup ends in this method, so choosing an option also closes the
        // popup; sortPopup is null until the menu has been opened once.
        if (this.sortPopup != null) {
            this.sortPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three cases. A pending reload from a song-list event comes first. Next, an empty or
        // missing cache causes a load. Last, a cache of 10 albums with an empty albumList, as in a
        // new instance, copies all 10 and sorts them without loading.
        if (reloadPending) {
            reloadPending = false;
            loadAlbums();
        } else if (AlbumFragment.cachedAlbums == null || AlbumFragment.cachedAlbums.size() == 0) {
            loadAlbums();
        } else if (this.albumList.size() == 0) {
            this.albumList.addAll(AlbumFragment.cachedAlbums);
            sortAlbums();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A non-empty query shows the close button and narrows the list. Empty text hides the
        // button and restores every cached album. Either way the list is sorted again, because
        // filterAlbums rebuilds it in cache order.
        if (!TextUtils.isEmpty(editable.toString())) {
            this.searchCloseButton.setVisibility(View.VISIBLE);
            filterAlbums(editable.toString());
            adapter.notifyDataSetChanged();
            sortAlbums();
            return;
        }
        this.searchCloseButton.setVisibility(View.INVISIBLE);
        filterAlbums("");
        adapter.notifyDataSetChanged();
        sortAlbums();
    }

    /**
     * Shows the refresh spinner and starts an AlbumLoadTask with this fragment as listener; the
     * spinner is turned off in onAlbumsLoaded.
     */
    public void loadAlbums() {
        this.refreshLayout.setRefreshing(true);
        AlbumLoadTask albumLoadTask = new AlbumLoadTask(this.context);
        albumLoadTask.setListener(this);
        albumLoadTask.execute();
    }

    public void scrollToTop() {
        this.recyclerView.scrollToPosition(0);
    }

    /**
     * Sticky, so an art change posted before this fragment registered is still delivered. The
     * reload waits 1000 ms on the main looper. An exception from loadAlbums, such as from views
     * not yet set up, is printed and not rethrown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getAgainAlbum(AlbumArtChangedEvent albumArtChangedEvent) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAlbums();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getAgainSongList(SongListChangedEvent songListChangedEvent) {
        try {
            // A resumed grid reloads at once; otherwise the reload waits for onResume.
            if (isResumed()) {
                loadAlbums();
            } else {
                this.reloadPending = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only redraws the current albumList; nothing is reloaded or filtered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshRecycleView(RefreshListEvent refreshListEvent) {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RelativeLayout topBar;

    private RelativeLayout topBarSearch;

    private void initViews(View view) {

        topBarSearch = view.findViewById(R.id.rlTopBarSearch);
        backButton = view.findViewById(R.id.btnBack);
        searchText = view.findViewById(R.id.et_search_text);
        searchCloseButton = view.findViewById(R.id.btn_search_close);
        topBar = view.findViewById(R.id.rlTopBar);
        sortButton = view.findViewById(R.id.ivSort);
        searchButton = view.findViewById(R.id.ivSearch);
        equalizerButton = view.findViewById(R.id.ivEqualizer);
        // Every edit to the search box passes through afterTextChanged.
        searchText.addTextChangedListener(this);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFragment.this.topBar.setVisibility(View.GONE);
                AlbumFragment.this.topBarSearch.setVisibility(View.VISIBLE);
                AlbumFragment.this.searchText.requestFocus();
                ((InputMethodManager) AlbumFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchText, 0);
            }
        });
        // Hides the search bar and keyboard but keeps the typed text, so the list stays filtered
        // after going back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFragment.this.topBar.setVisibility(View.VISIBLE);
                AlbumFragment.this.topBarSearch.setVisibility(View.GONE);
                AlbumFragment.this.searchText.clearFocus();
                ((InputMethodManager) AlbumFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AlbumFragment.this.searchText.getWindowToken(), 0);
            }
        });
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which restores the full list.
                AlbumFragment.this.searchText.setText("");
                AlbumFragment.this.searchCloseButton.setVisibility(View.INVISIBLE);
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFragment.this.showSortMenu(view);
            }
        });

        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFragment.this.activity.showEqualizer();
            }
        });

        this.recyclerView = view.findViewById(R.id.rcList);
        this.refreshLayout = view.findViewById(R.id.swRefresh);
        this.emptyView = view.findViewById(R.id.tvListEmpty);
        setupRecyclerView();
        // Makes sure cachedAlbums exists before filterAlbums or onAlbumsLoaded read it; a first
        // load starts here only if no earlier instance filled the cache.
        if (AlbumFragment.cachedAlbums == null) {
            AlbumFragment.cachedAlbums = new ArrayList<>();
        }
        if (AlbumFragment.cachedAlbums.size() == 0) {
            loadAlbums();
        }
    }

    /**
     * Kept so sortAlbums can dismiss the popup once an option is chosen.
     */
    PopupWindow sortPopup;

    /**
     * Builds a new popup each time it opens. Each radio button sets sortMode or sortAscending and
     * re-sorts at once, and the checked states mirror the current fields.
     */
    private void showSortMenu(View view) {
        View sortLayout = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.album_sort_layout, null);
        RadioButton sortByAlbum = (AppCompatRadioButton) sortLayout.findViewById(R.id.sort_by_album);
        RadioButton sortByNumberOfTracks = (AppCompatRadioButton) sortLayout.findViewById(R.id.sort_by_number_of_tracks);
        RadioButton sortByYearOfRelease = (AppCompatRadioButton) sortLayout.findViewById(R.id.sort_by_year_of_release);
        RadioButton sortByArtist = (AppCompatRadioButton) sortLayout.findViewById(R.id.sort_by_artist);
        RadioButton sortOrderAsc = (AppCompatRadioButton) sortLayout.findViewById(R.id.sort_order_asc);
        RadioButton sortOrderDesc = (AppCompatRadioButton) sortLayout.findViewById(R.id.sort_order_desc);

        sortByAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFragment.this.sortMode = 0;
                AlbumFragment.this.sortAlbums();
            }
        });
        if (sortMode == 0) {
            sortByAlbum.setChecked(true);
        }
        sortByNumberOfTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFragment.this.sortMode = 1;
                AlbumFragment.this.sortAlbums();
            }
        });
        if (sortMode == 1) {
            sortByNumberOfTracks.setChecked(true);
        }
        sortByYearOfRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFragment.this.sortMode = 2;
                AlbumFragment.this.sortAlbums();
            }
        });
        if (sortMode == 2) {
            sortByYearOfRelease.setChecked(true);
        }
        sortByArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFragment.this.sortMode = 3;
                AlbumFragment.this.sortAlbums();
            }
        });
        if (sortMode == 3) {
            sortByArtist.setChecked(true);
        }
        sortOrderAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFragment.this.sortAscending = true;
                AlbumFragment.this.sortAlbums();
            }
        });
        if (sortAscending) {
            sortOrderAsc.setChecked(true);
        }
        sortOrderDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumFragment.this.sortAscending = false;
                AlbumFragment.this.sortAlbums();
            }
        });
        if (!sortAscending) {
            sortOrderDesc.setChecked(true);
        }
        // Width and height wrap the content. Passing true makes the popup focusable, so a tap
        // outside closes it.
        this.sortPopup = new PopupWindow(sortLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.sortPopup.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 0, 0);
    }

    @Override
    public void onViewCreated(View view) {
        initViews(view);
    }

    /**
     * Rebuilds albumList from cachedAlbums with a case-insensitive substring match on the title;
     * for example the query "ro" keeps a title "Rock Hits", because both sides are lowercased.
     * Cache order is kept, so callers sort afterwards.
     */
    private void filterAlbums(String query) {
        this.albumList.clear();
        if (query.equals("")) {
            this.albumList.addAll(AlbumFragment.cachedAlbums);
            return;
        }
        for (int i = 0; i < AlbumFragment.cachedAlbums.size(); i++) {
            Song song = AlbumFragment.cachedAlbums.get(i);
            if (song.getTitle().toLowerCase().contains(query.toLowerCase())) {
                this.albumList.add(song);
            }
        }
    }

    @Override
    public void onAlbumsLoaded(ArrayList<Song> albums) {
        try {
            // Replaces the shared cache in place, so every instance reading cachedAlbums sees the
            // new albums.
            AlbumFragment.cachedAlbums.clear();
            AlbumFragment.cachedAlbums.addAll(albums);
            // Applies the search text that is already typed, so a reload does not undo an active
            // filter.
            filterAlbums(this.searchText.getText().toString());
            // The empty view follows the whole cache, not the filtered list, so a search with no
            // matches shows a blank grid and not the empty message.
            if (AlbumFragment.cachedAlbums.size() > 0) {
                this.emptyView.setVisibility(View.GONE);
            } else {
                this.emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            this.refreshLayout.setRefreshing(false);
            sortAlbums();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album;
    }
}
