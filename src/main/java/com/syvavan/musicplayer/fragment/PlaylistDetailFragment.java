/*
 * Shows the tracks of one playlist with search, sorting, shuffle play and a custom cover picture.
 * The constructor or updatePlaylist resolves the Playlist object. bindViews wires the views,
 * builds the adapter over displayedSongs and calls reloadSongs, which copies the playlist's tracks
 * into allSongs. The search box, the sort popup and a reload each refill or reorder displayedSongs
 * in place. The adapter and the play actions read that same list, so a tapped position indexes the
 * list as it is drawn. A camera or gallery picture is stored as a per-playlist preference path,
 * shown on the cover view and announced with a PlaylistChangedEvent.
 */
package com.syvavan.musicplayer.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.adapter.SongAdapter3;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.events.PlaylistChangedEvent;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.BitmapUtils;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.PlaylistManager;
import com.syvavan.musicplayer.util.RecyclerItemClickHelper;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.model.MediaItem;
import com.syvavan.musicplayer.model.Playlist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.events.NextSongEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance is reused for different playlists through updatePlaylist rather than rebuilt.
 * playlistType selects a built-in list for 0, 1 and 2, and a lookup by name for any other value.
 */
public class PlaylistDetailFragment extends BaseFragment implements TextWatcher {

    //region Properties
    private static final String TAG = PlaylistDetailFragment.class.getSimpleName();
    private RelativeLayout searchBar, topBar;
    private ImageView backButton, searchCloseButton, backIcon, cameraButton;
    private EditText searchText;
    private AppCompatImageView sortButton, searchButton, equalizerButton;
    private LinearLayout shufflePlayLayout;
    private ImageView albumArtView;
    private RecyclerView songList;
    private SwipeRefreshLayout swipeRefresh;
    private TextView titleView, emptyView;
    //endregion

    private MainActivity activity;
    public String playlistName;
    private int playlistType;
    /**
     * Every track of the playlist, refilled by reloadSongs. filterSongs only copies from it and
     * never changes it.
     */
    public ArrayList<Track> allSongs;
    /**
     * Holds the filtered and sorted view of allSongs. It is passed to the adapter once in
     * setupList, and afterwards it is only cleared, refilled and sorted in place, never
     * reassigned.
     */
    public ArrayList<Track> displayedSongs;
    private SongAdapter3 songAdapter;
    private File imageFile = null;
    private String imagePath = null;
    /**
     * Null when no playlist of that name exists. reloadSongs then shows an empty list.
     */
    private Playlist playlist = null;

    //region for sort
    PopupWindow sortPopup;
    AppCompatRadioButton sortByNumPlay, sortByTitle, sortByAlbum, sortByArtist, sortByDateAdded, sortOrderAsc, sortOrderDesc;
    private Bitmap pickedBitmap;
    /**
     * Sort key read by applySort: -1 is play count, 0 title, 1 folder name, 2 genre and 3 date
     * added. It starts at title.
     */
    private int sortOption = 0;
    /**
     * With the defaults, the first applySort after typing in the search box puts titles in reverse
     * order.
     */
    private boolean sortAscending = false;
    //endregion


    public PlaylistDetailFragment(MainActivity activity, String playlistName, int playlistType) {
        this.activity = activity;
        this.playlistName = playlistName;
        this.playlistType = playlistType;
        // Types 0, 1 and 2 take the recently played, most played and favourites lists from
        // PlaylistManager, and any other value looks the playlist up by name. PlaylistFragment
        // passes the tapped row position as the type, so rows 0 to 2 reach the fixed lists.
        switch (playlistType) {
            case 0:
                playlist = PlaylistManager.getInstance().getRecentlyPlayed(activity);
                break;
            case 1:
                playlist = PlaylistManager.getInstance().getMostPlayed(activity);
                break;
            case 2:
                playlist = PlaylistManager.getInstance().getFavorites(activity);
                break;
            default:
                playlist = PlaylistManager.getInstance().findPlaylistByName(playlistName);
        }
    }

    //region onViewCreated
    private void bindViews(View v) {
        //region Search Bar
        this.searchBar = (RelativeLayout) v.findViewById(R.id.rlTopBarSearch);
        this.backButton = (ImageView) v.findViewById(R.id.btnBack);
        this.searchText = (EditText) v.findViewById(R.id.et_search_text);
        this.searchCloseButton = (ImageView) v.findViewById(R.id.btn_search_close);
        //endregion

        //region Top Bar
        this.topBar = (RelativeLayout) v.findViewById(R.id.rlTopBar);
        this.backIcon = (ImageView) v.findViewById(R.id.ivBack);
        this.sortButton = (AppCompatImageView) v.findViewById(R.id.ivSort);
        searchButton = (AppCompatImageView) v.findViewById(R.id.ivSearch);
        this.equalizerButton = (AppCompatImageView) v.findViewById(R.id.ivEqualizer);

        // The fragment itself is the TextWatcher, so each edit ends in afterTextChanged, which
        // refilters and resorts.
        this.searchText.addTextChangedListener(this);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the bars only hides the search row. Any typed query stays in searchText
                // and keeps filtering the list.
                topBar.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                searchText.requestFocus();

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText, 0);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topBar.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.collapseExtraPages();
            }
        });
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                searchCloseButton.setVisibility(View.INVISIBLE);
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopup(v);
            }
        });
        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showEqualizer();
            }
        });
        //endregion

        //region Title Bar
        this.titleView = (TextView) v.findViewById(R.id.tvTitle);
        this.albumArtView = (ImageView) v.findViewById(R.id.ivAlbumArt);
        this.shufflePlayLayout = (LinearLayout) v.findViewById(R.id.llShufflePlay);
        shufflePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffles only the songs that pass the current search filter.
                PlaybackService.shufflePlay(displayedSongs, true);
            }
        });
        //endregion

        //region Song List
        this.songList = (RecyclerView) v.findViewById(R.id.rcList);
        this.swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swRefresh);
        this.emptyView = (TextView) v.findViewById(R.id.tvListEmpty);
        //endregion

        //region Button Events
        backIcon = (ImageView) v.findViewById(R.id.ivBack);
        this.cameraButton = (ImageView) v.findViewById(R.id.ivCamera);
        //endregion

        //region Initialize Views
        this.titleView.setText(this.playlistName);
        // The saved cover path is read from a preference keyed by the playlist name. When none has
        // been saved, the empty default is passed on together with playlistType.
        AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(getActivity(), CommonUtils.getPreference(getActivity(), "PlaylistAlbumArt-" + playlistName, ""), this.albumArtView, playlistType);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.collapseExtraPages();
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });
        // setupList must run first, because reloadSongs uses songAdapter. allSongs must also exist
        // before reloadSongs clears it.
        setupList();
        if (allSongs == null){
            allSongs = new ArrayList<Track>();
        }
        reloadSongs();
        //endregion
    }

    /**
     * Builds a new popup with new radio buttons on every tap. setupSortOptions then reattaches the
     * listeners and checks the buttons that match the current sortOption and sortAscending.
     */
    private void showSortPopup(View anchor){
        View popupView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.playlist_detail_song_sort_layout, null);
        sortByNumPlay = (AppCompatRadioButton) popupView.findViewById(R.id.sort_by_num_of_play);
        sortByTitle = (AppCompatRadioButton) popupView.findViewById(R.id.sort_by_title);
        sortByAlbum = (AppCompatRadioButton) popupView.findViewById(R.id.sort_by_album);
        sortByArtist = (AppCompatRadioButton) popupView.findViewById(R.id.sort_by_artist);
        sortByDateAdded = (AppCompatRadioButton) popupView.findViewById(R.id.sort_by_date_added);
        sortOrderAsc = (AppCompatRadioButton) popupView.findViewById(R.id.sort_order_asc);
        sortOrderDesc = (AppCompatRadioButton) popupView.findViewById(R.id.sort_order_desc);
        setupSortOptions();
        // The popup is focusable, and applySort dismisses it after any choice.
        sortPopup = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        sortPopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    private void setupList() {
        // context is inherited from BaseFragment.
        this.songList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        if (displayedSongs == null) displayedSongs = new ArrayList<>();
        songAdapter = new SongAdapter3(activity, playlist, displayedSongs);
        this.songList.setAdapter(songAdapter);
        // The tapped position indexes displayedSongs, so playback starts from the song as it
        // appears after filtering and sorting. For example, if the query "rain" matches two
        // tracks, position 1 is the second match, not the second track of the playlist.
        RecyclerItemClickHelper.attachTo(songList).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                PlaybackService.playSongs(displayedSongs, position, true);
                // Redraws every row once playback has been started.
                songAdapter.notifyDataSetChanged();
                activity.expandPlayer();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // Pull to refresh rereads the Playlist object this fragment already holds. It does
                // not ask PlaylistManager for it again.
                reloadSongs();
            }
        });
    }

    private void showImageSourceDialog(){
        try {
            // Only the CAMERA permission is checked. Without it the dialog never opens: a toast is
            // shown and the gallery, which needs no camera, is opened at once.
            int permissionCheck = getActivity().getPackageManager().checkPermission(Manifest.permission.CAMERA, getActivity().getPackageName());
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                // The click handler compares the chosen label text, so these strings and the
                // checks below must change together.
                final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select Option");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("Take Photo")) {
                            dialog.dismiss();
                            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Request code 1 marks a camera result and 2 a gallery result in
                            // onActivityResult.
                            startActivityForResult(takePicture, 1);
                        }
                        else if (options[item].equals("Choose From Gallery")) {
                            dialog.dismiss();
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(photoPickerIntent, 2);
                        }
                        else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
            else
            {
                Toast.makeText(getActivity(), "Camera Permission error", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
            }
        } catch (Exception e) {
            // Any exception while checking the permission or starting an activity shows this same
            // toast.
            Toast.makeText(getActivity(), "Camera Permission error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void setupSortOptions(){
        // For the most played list, the key is forced back to play count, descending, each time
        // the popup opens. A different choice there therefore lasts only until the next opening.
        // Each listener below only sets the state and calls applySort, and each check marks the
        // current choice.
        if (playlistType == 1){
            sortOption = -1;
            sortAscending = false;
        }
        sortByNumPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOption = -1;
                applySort();
            }
        });
        if (sortOption == -1){
            sortByNumPlay.setChecked(true);
        }
        sortByTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOption = 0;
                applySort();
            }
        });
        if (sortOption == 0){
            sortByTitle.setChecked(true);
        }
        sortByAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOption = 1;
                applySort();
            }
        });
        if (sortOption == 1){
            sortByAlbum.setChecked(true);
        }
        sortByArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOption = 2;
                applySort();
            }
        });
        if (sortOption == 2){
            sortByArtist.setChecked(true);
        }
        sortByDateAdded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOption = 3;
                applySort();
            }
        });
        if (sortOption == 3){
            sortByDateAdded.setChecked(true);
        }
        sortOrderAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAscending = true;
                applySort();
            }
        });
        if (sortAscending){
            sortOrderAsc.setChecked(true);
        }
        sortOrderDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAscending = false;
                applySort();
            }
        });
        if (!sortAscending){
            sortOrderDesc.setChecked(true);
        }
    }

    /**
     * Each option maps to the comparator written below, whatever the label on the radio button
     * says. An unknown sortOption leaves the order as it is but still refreshes the adapter and
     * closes the popup.
     */
    private void applySort(){
        // Sorts displayedSongs in place. allSongs keeps the playlist order, and only reloadSongs
        // brings that order back.
        if (sortAscending){
            switch (sortOption){
                case -1:
                    Collections.sort(displayedSongs, Track.playCountComparator);
                    break;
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
                    Collections.sort(displayedSongs, MediaItem.dateAddedComparator);
                    break;
            }
        } else {
            switch (sortOption){
                case -1:
                    Collections.sort(displayedSongs, Track.playCountReverseComparator);
                    break;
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
        // Runs even when no case matched.
        songAdapter.notifyDataSetChanged();
        // sortPopup stays null until the popup is first opened, because this method also runs from
        // the search box.
        if (sortPopup != null){
            sortPopup.dismiss();
        }
    }
    //endregion

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playlist_detail;
    }

    @Override
    public void onViewCreated(View v) {
        bindViews(v);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Redraws the rows when the fragment comes back to the foreground.
        songAdapter.notifyDataSetChanged();
    }

    //region Filter Songs
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both branches refilter from allSongs and then reapply the current sort, so search
        // results appear in the chosen order. With the defaults (title, descending), that is
        // reverse title order even before the sort popup has been opened. The close button shows
        // only while text is present.
        if (!TextUtils.isEmpty(s.toString())) {
            searchCloseButton.setVisibility(View.VISIBLE);
            filterSongs(s.toString());
            songAdapter.notifyDataSetChanged();
            applySort();
        } else {
            searchCloseButton.setVisibility(View.INVISIBLE);
            filterSongs("");
            songAdapter.notifyDataSetChanged();
            applySort();
        }
    }

    private void filterSongs(String query) {
        // Rebuilds the list from allSongs each time instead of narrowing the previous result, so
        // deleting characters widens the match again.
        displayedSongs.clear();
        if (query.equals("")){
            displayedSongs.addAll(allSongs);
            return;
        }
        // Case-insensitive substring match on the title only. For example, the query "LOVE" keeps
        // "Lovely Day" and "Endless Love".
        for (int i = 0; i < allSongs.size(); i ++){
            Track track = allSongs.get(i);
            if (track.getTitle().toLowerCase().contains(query.toLowerCase())){
                displayedSongs.add(track);
            }
        }
    }
    //endregion

    //region Data Reload
    public void reloadSongs(){
        // This is a full reload from the playlist object. It keeps the search filter but throws
        // away any user sort; only the most played list gets its fixed play-count order again.
        swipeRefresh.setRefreshing(true);
        // allSongs is refilled before filterSongs runs, because filterSongs copies from it.
        allSongs.clear();
        if (playlist != null) allSongs.addAll(playlist.getTracks());
        filterSongs(searchText.getText().toString());
        // This re-sort applies to displayedSongs after filtering. Other types keep the playlist
        // order.
        if (playlistType == 1) Collections.sort(displayedSongs, Track.playCountReverseComparator);
        // The empty view reflects the filtered count, so a query that matches nothing also shows
        // it.
        emptyView.setVisibility(displayedSongs.size() > 0 ? View.GONE : View.VISIBLE);
        songAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Because the subscription is sticky, a NextSongEvent posted earlier is delivered on
     * registration. It arrives on the main thread and redraws the rows, and any error from that
     * refresh is only printed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void playNextSong(NextSongEvent e) {
        try {
            songAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    public void updatePlaylist(String playlistName, int playlistType){
        // Uses the same resolution as the constructor. The adapter's playlist field is updated
        // too, because setupList gave the adapter the old object.
        this.playlistName = playlistName;
        this.playlistType = playlistType;
        switch (playlistType) {
            case 0:
                playlist = PlaylistManager.getInstance().getRecentlyPlayed(activity);
                break;
            case 1:
                playlist = PlaylistManager.getInstance().getMostPlayed(activity);
                break;
            case 2:
                playlist = PlaylistManager.getInstance().getFavorites(activity);
                break;
            default:
                playlist = PlaylistManager.getInstance().findPlaylistByName(playlistName);
        }
        songAdapter.playlist = playlist;
        // Most played opens with play count descending. For other types, the sortOption and
        // sortAscending of the last playlist shown carry over.
        if (playlistType == 1){
            sortOption = -1;
            sortAscending = false;
        }
        titleView.setText(playlistName);
        AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(getActivity(), CommonUtils.getPreference(getActivity(), "PlaylistAlbumArt-" + playlistName, ""), this.albumArtView, playlistType);
        // Must come after playlist is reassigned, because it reads the tracks from that field.
        reloadSongs();
    }

    /**
     * Request 1 (the camera, or the fallback from request 2) loads the picture from the returned
     * Uri when there is one, and otherwise from the bitmap in the "data" extra. It recompresses
     * the picture as JPEG at quality 50 and saves it in the music directory as IMG_ plus a
     * yyyyMMdd_HHmmss timestamp. Request 2 stores the gallery file path as it is. Both store the
     * path under the playlist's preference key, reload the cover and post a PlaylistChangedEvent,
     * which makes PlaylistFragment reload its list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if(data == null)
                return;
            try {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    pickedBitmap = BitmapUtils.load(activity, selectedImage);
                } else {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    pickedBitmap = BitmapUtils.load(activity, photo);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                pickedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

                Log.i(TAG, "Pick from Camera::>>> ");

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                imageFile = new File(CommonUtils.getMusicDirectory(), "IMG_" + timeStamp + ".jpg");

                try {
                    // A failed write is only printed; the path below is still stored and loaded.
                    imageFile.createNewFile();
                    FileOutputStream fo = new FileOutputStream(imageFile);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imagePath = imageFile.getAbsolutePath();
                // This key matches the one read in bindViews and updatePlaylist, so the cover is
                // found again when a new view is built.
                CommonUtils.putPreference(getActivity(), "PlaylistAlbumArt-" + playlistName, imagePath);
                AlbumArtLoader.loadAlbumArtOrDefault(activity, imagePath, albumArtView);
                EventBus.getDefault().post(new PlaylistChangedEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (requestCode == 2) {
            if(data == null)
                return;
            try {
                Uri selectedImage = data.getData();
                Log.e("Activity", "Pick from Gallery::>>> ");
                // The gallery path is read from the MediaStore DATA column, not copied, so the
                // cover breaks if that file is moved or deleted. Without a path the picture is
                // read from the Uri and saved, as a camera result is.
                imagePath = getPathFromUri(selectedImage);
                imageFile = new File(imagePath.toString());
                CommonUtils.putPreference(getActivity(), "PlaylistAlbumArt-" + playlistName, imagePath);
                AlbumArtLoader.loadAlbumArtOrDefault(activity, imagePath, albumArtView);
                EventBus.getDefault().post(new PlaylistChangedEvent());
            } catch (Exception e) {
                e.printStackTrace();
                // Reruns the camera branch with the same intent, so the picture is read from the
                // intent's Uri and copied into the music directory.
                onActivityResult(1, resultCode, data);
            }
        }
    }

    public String getPathFromUri(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Assumes the query returns a row. A null cursor or an empty result throws, and the
        // caller's catch reads the picture from the Uri instead.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

}
