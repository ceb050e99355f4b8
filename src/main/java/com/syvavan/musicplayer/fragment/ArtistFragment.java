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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.adapter.ArtistAdapter;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.base.FragmentNavigator;
import com.syvavan.musicplayer.events.ArtistsChangedEvent;
import com.syvavan.musicplayer.events.SongListChangedEvent;
import com.syvavan.musicplayer.model.Artist;
import com.syvavan.musicplayer.loader.ArtistListener;
import com.syvavan.musicplayer.loader.ArtistLoadTask;
import com.syvavan.musicplayer.util.RecyclerItemClickHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows artists in a list with search and sorting. The loaded artists are kept in the static
 * allArtists, so every instance shares them; filteredArtists is the view the adapter reads from.
 */
public class ArtistFragment extends BaseFragment implements ArtistListener, TextWatcher {
    /**
     * Static, so it outlives this fragment; bindViews and onResume only reload when it is null or
     * empty.
     */
    public static ArrayList<Artist> allArtists; // Danh sách không lọc (lưu trữ bài hát)
    /**
     * The adapter keeps this same list object, so it must be cleared and refilled in place and
     * never reassigned.
     */
    public ArrayList<Artist> filteredArtists; // Danh sách đã lọc (hiển thị bài hát)
    private AppCompatImageView sortButton; // Nút sắp xếp
    private AppCompatImageView searchButton; // Nút tìm kiếm
    private AppCompatImageView equalizerButton; // Nút âm thanh
    /**
     * Only 0, 1 and 2 select a comparator in sortArtists; any other value leaves the order
     * unchanged.
     */
    private int sortKey = 0; // Khóa sắp xếp (0: tên, 1: số bài hát, 2: album)
    private boolean sortAscending = true; // Sắp xếp tăng dần hay giảm dần

    // RECYCLERVIEW CÁC PHẦN TỬ CON (ARTIST ITEMS - bài hát sẽ được nhấp vào đây)
    private RecyclerView artistRecycler; // RecyclerView hiển thị danh sách bài hát
    private ArtistAdapter adapter; // Adapter cho danh sách bài hát
    // THANH TÌM KIẾM (SEARCH BAR)
    private RelativeLayout searchBar; // Thanh tìm kiếm
    private ImageView backButton; // Nút quay lại
    private EditText searchText; // Trường nhập văn bản tìm kiếm
    private ImageView clearSearchButton; // Nút xóa tìm kiếm

    private RelativeLayout topBar; // Thanh trên cùng
    private SwipeRefreshLayout swipeRefresh; // Lớp làm mới
    private TextView emptyView; // Dạng xem hiển thị khi danh sách bài hát trống
    private ArtistDetailFragment detailFragment; // Fragment chi tiết nghệ sĩ

    private MainActivity mainActivity; // Hoạt động chính
    PopupWindow sortPopup; // Popup sắp xếp
    /**
     * Set by a SongListChangedEvent that comes while the fragment is not resumed, and consumed in
     * onResume.
     */
    private boolean refreshPending = false; // Biến để kiểm soát việc thực thi loadArtists

    public ArtistFragment(MainActivity activity) {
        this.mainActivity = activity; // Khởi tạo mainActivity
    }

    // Thiết lập danh sách
    private void setupList() {
        artistRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)); // Thiết lập LayoutManager
        // Stays null until the first setup; creating it here lets the adapter and the later
        // in-place updates share one list.
        if (filteredArtists == null) {
            filteredArtists = new ArrayList<>(); // Khởi tạo danh sách đã lọc nếu null
        }
        adapter = new ArtistAdapter(mainActivity, filteredArtists); // Khởi tạo adapter
        artistRecycler.setAdapter(adapter); // Thiết lập adapter cho RecyclerView

        // Thiết lập sự kiện nhấp vào mục
        RecyclerItemClickHelper.attachTo(artistRecycler).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View view) {
                // The position indexes filteredArtists, which is the list the adapter shows, so a
                // search or sort changes which artist a row maps to.
                Artist artist = filteredArtists.get(position); // Lấy nghệ sĩ tại vị trí
                mainActivity.showFragmentContainer(); // Hiển thị container fragment
                // A single detail fragment is reused; later clicks only swap its artist and
                // position.
                if (detailFragment == null) {
                    detailFragment = new ArtistDetailFragment(mainActivity, artist, position); // Tạo fragment chi tiết nghệ sĩ
                    FragmentNavigator.getInstance().replaceFragment(getFragmentManager(), R.id.frame_main, detailFragment); // Điều hướng đến fragment
                } else {
                    FragmentNavigator.getInstance().replaceFragment(getFragmentManager(), R.id.frame_main, detailFragment); // Điều hướng đến fragment đã tồn tại
                    // The position passed here is the filtered, sorted index, not the artist's
                    // index in allArtists.
                    detailFragment.setArtist(artist, position); // Cập nhật nghệ sĩ
                }
            }
        });

        // Thiết lập người nghe làm mới
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadArtists(); // Tải lại danh sách nghệ sĩ
            }
        });
    }

    // Sắp xếp danh sách bài hát
    private void sortArtists() {
        // Sắp xếp theo tiêu chí đã chọn
        if (sortAscending) {
            switch (sortKey) {
                case 0:
                    Collections.sort(filteredArtists, Artist.nameComparator); // Sắp xếp tăng dần theo tên
                    break;
                case 1:
                    Collections.sort(filteredArtists, Artist.songCountComparator); // Sắp xếp tăng dần theo số bài hát
                    break;
                case 2:
                    Collections.sort(filteredArtists, Artist.albumCountComparator); // Sắp xếp tăng dần theo album
                    break;
            }
        } else {
            switch (sortKey) {
                case 0:
                    Collections.sort(filteredArtists, Artist.nameReverseComparator); // Sắp xếp giảm dần theo tên
                    break;
                case 1:
                    Collections.sort(filteredArtists, Artist.songCountReverseComparator); // Sắp xếp giảm dần theo số bài hát
                    break;
                case 2:
                    Collections.sort(filteredArtists, Artist.albumCountReverseComparator); // Sắp xếp giảm dần theo album
                    break;
            }
        }
        // This refresh also covers the earlier notify calls made before sorting by
        // afterTextChanged and onArtistsLoaded.
        adapter.notifyDataSetChanged(); // Thông báo adapter dữ liệu đã thay đổi
        if (sortPopup != null) {
            sortPopup.dismiss(); // Đóng popup sắp xếp nếu đang mở
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_artist; // Trả về ID layout
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending song-list change takes priority and forces a full reload, even when cached
        // artists exist.
        if (refreshPending) {
            refreshPending = false;
            loadArtists();
        } else if (allArtists == null || allArtists.size() == 0) {
            loadArtists(); // Tải nghệ sĩ nếu danh sách trống
        } else if (filteredArtists.size() == 0) {
            filteredArtists.addAll(allArtists); // Thêm tất cả bài hát vào filteredArtists nếu cần
            sortArtists(); // Sắp xếp danh sách
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Xử lý khi văn bản tìm kiếm thay đổi
        if (!TextUtils.isEmpty(editable.toString())) {
            clearSearchButton.setVisibility(View.VISIBLE); // Hiển thị nút xóa tìm kiếm
            filterArtists(editable.toString()); // Lọc bài hát
            adapter.notifyDataSetChanged(); // Thông báo adapter dữ liệu đã thay đổi
            sortArtists(); // Sắp xếp danh sách đã lọc
        } else {
            clearSearchButton.setVisibility(View.INVISIBLE); // Ẩn nút xóa tìm kiếm
            filterArtists(""); // Đặt lại bộ lọc
            adapter.notifyDataSetChanged(); // Thông báo adapter dữ liệu đã thay đổi
            sortArtists(); // Sắp xếp danh sách đã lọc
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Chưa sử dụng
    }

    // Tải danh sách nghệ sĩ
    public void loadArtists() {
        // The spinner stays on until onArtistsLoaded turns it off.
        swipeRefresh.setRefreshing(true); // Hiển thị tiến trình làm mới
        ArtistLoadTask task = new ArtistLoadTask(context); // Khởi tạo nhiệm vụ tải nghệ sĩ
        task.setListener(this); // Thiết lập người nghe
        task.execute(); // Thực hiện nhiệm vụ
    }

    // Cuộn danh sách lên đầu
    public void scrollToTop() {
        // Called with 0, so this goes to the first row.
        artistRecycler.scrollToPosition(0); // Cuộn đến vị trí đầu tiên
    }

    /**
     * Sticky, so an event posted before registration is still delivered. The reload is queued
     * one second later on the main thread, which is not blocked meanwhile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getAgainArtist(ArtistsChangedEvent event) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadArtists();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getAgainSongList(SongListChangedEvent event) {
        try {
            // A resumed list reloads at once; otherwise the reload happens the next time onResume
            // runs.
            if (isResumed())
                loadArtists();
            else
                refreshPending = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        // Ánh xạ các view từ layout
        searchBar = view.findViewById(R.id.rlTopBarSearch);
        backButton = view.findViewById(R.id.btnBack);
        searchText = view.findViewById(R.id.et_search_text);
        clearSearchButton = view.findViewById(R.id.btn_search_close);
        topBar = view.findViewById(R.id.rlTopBar);
        sortButton = view.findViewById(R.id.ivSort);
        searchButton = view.findViewById(R.id.ivSearch);
        equalizerButton = view.findViewById(R.id.ivEqualizer);

        // Every edit to the search text goes through afterTextChanged, and that includes the empty
        // text set by the clear button.
        searchText.addTextChangedListener(this);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topBar.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText, 0);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topBar.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                searchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which restores the full, sorted list.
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
                mainActivity.showEqualizer();
            }
        });

        artistRecycler = view.findViewById(R.id.rcList);
        swipeRefresh = view.findViewById(R.id.swRefresh);
        emptyView = view.findViewById(R.id.tvListEmpty);

        // Thiết lập danh sách
        setupList();

        // Tải danh sách nghệ sĩ
        if (allArtists == null) {
            allArtists = new ArrayList<>();
        }
        if (allArtists.size() == 0) {
            loadArtists();
        }
    }

    /**
     * Builds a new popup on every click. Each radio button is pre-checked from sortKey and
     * sortAscending so the menu shows the current state.
     */
    private void showSortMenu(View anchorView) {
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View sortLayout = inflater.inflate(R.layout.artist_sort_layout, null);

        AppCompatRadioButton sortByArtist = sortLayout.findViewById(R.id.sort_by_artist);
        AppCompatRadioButton sortByNumberOfTracks = sortLayout.findViewById(R.id.sort_by_number_of_tracks);
        AppCompatRadioButton sortByAlbum = sortLayout.findViewById(R.id.sort_by_album);

        AppCompatRadioButton sortOrderAscending = sortLayout.findViewById(R.id.sort_order_asc);
        AppCompatRadioButton sortOrderDescending = sortLayout.findViewById(R.id.sort_order_desc);

        sortByArtist.setOnClickListener(v -> {
            sortKey = 0;
            sortArtists();
        });
        if (sortKey == 0) {
            sortByArtist.setChecked(true);
        }

        sortByNumberOfTracks.setOnClickListener(v -> {
            sortKey = 1;
            sortArtists();
        });
        if (sortKey == 1) {
            sortByNumberOfTracks.setChecked(true);
        }

        sortByAlbum.setOnClickListener(v -> {
            sortKey = 2;
            sortArtists();
        });
        if (sortKey == 2) {
            sortByAlbum.setChecked(true);
        }

        sortOrderAscending.setOnClickListener(v -> {
            sortAscending = true;
            sortArtists();
        });
        if (sortAscending) {
            sortOrderAscending.setChecked(true);
        }

        sortOrderDescending.setOnClickListener(v -> {
            sortAscending = false;
            sortArtists();
        });
        if (!sortAscending) {
            sortOrderDescending.setChecked(true);
        }

        // The final true makes the popup focusable, so a touch outside closes it.
        sortPopup = new PopupWindow(sortLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Placed at the window's top right, with the anchor used only for its window token.
        sortPopup.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onViewCreated(View view) {
        // Ánh xạ các view và thiết lập sự kiện
        bindViews(view);
    }

    @Override
    public void onArtistsLoaded(ArrayList<Artist> artists) {
        // Xử lý khi danh sách nghệ sĩ được tải
        try {
            allArtists.clear();
            allArtists.addAll(artists);
            filterArtists(searchText.getText().toString()); // Giữ bộ lọc tìm kiếm hiện tại
            // The empty view is updated only here, after a load, and not after filtering.
            emptyView.setVisibility(allArtists.size() > 0 ? View.GONE : View.VISIBLE); // Hiển thị hoặc ẩn empty view
            adapter.notifyDataSetChanged(); // Thông báo adapter dữ liệu đã thay đổi
            swipeRefresh.setRefreshing(false); // Dừng tiến trình làm mới
            sortArtists(); // Sắp xếp danh sách
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Lọc danh sách bài hát theo văn bản tìm kiếm
    private void filterArtists(String searchText) {
        filteredArtists.clear(); // Đặt lại danh sách đã lọc

        if (searchText.equals("")) {
            filteredArtists.addAll(allArtists); // Nếu tìm kiếm trống, sao chép tất cả bài hát
            return;
        }

        // Lọc bài hát phù hợp với văn bản tìm kiếm
        for (int i = 0; i < allArtists.size(); i++) {
            Artist artist = allArtists.get(i);

            if (artist.getName().toLowerCase().contains(searchText.toLowerCase())) {
                filteredArtists.add(artist); // Thêm nghệ sĩ vào danh sách đã lọc
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Chưa sử dụng
    }
}
