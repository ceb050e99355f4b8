/*
 * Shows one artist's songs in a list that can be filtered by title, sorted, played or shuffled,
 * and lets the user set a header image for the artist. onViewCreated calls bindViews, which wires
 * the views, builds the adapter through setupRecyclerView and starts loadSongs. ActionTask then
 * reports back to onSongsByArtistLoaded, which refills allSongs and rebuilds displayedSongs
 * through filterSongs and sortSongs. Both methods change displayedSongs in place, and that is the
 * same list handed to the adapter and to the playback calls. Event bus subscriptions reload or
 * redraw the list, and onActivityResult stores the chosen image path in a preference keyed by the
 * artist, then posts ArtistsChangedEvent.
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
import android.view.ViewGroup;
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
import com.syvavan.musicplayer.adapter.SongAdapter2;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.loader.ActionListener;
import com.syvavan.musicplayer.loader.ActionTask;
import com.syvavan.musicplayer.events.ArtistsChangedEvent;
import com.syvavan.musicplayer.events.NextSongEvent;
import com.syvavan.musicplayer.events.SongListChangedEvent;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.BitmapUtils;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.RecyclerItemClickHelper;
import com.syvavan.musicplayer.model.Artist;
import com.syvavan.musicplayer.model.MediaItem;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;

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
 * Implements ActionListener to receive the loaded tracks and TextWatcher to refilter as the search
 * text changes. The host activity and the artist come through the constructor rather than through
 * arguments.
 */
public class ArtistDetailFragment extends BaseFragment implements ActionListener, TextWatcher {

    private static final String TAG = ArtistDetailFragment.class.getSimpleName();
    /**
     * Passed to AlbumArtLoader.loadAlbumArtOrCycledPlaceholder to choose the placeholder image
     * when no stored path is found; setArtist replaces it.
     */
    private int placeholderIndex;
    private RecyclerView songRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Its name fills the title, and its getTrackCount() value forms the preference key under which
     * the header image path is kept.
     */
    public Artist artist;
    /**
     * Every track from the last load, unfiltered and in load order; filterSongs copies from it.
     */
    public ArrayList<Track> allSongs;
    /**
     * The filtered, sorted list shown by the adapter and passed to playSongs and shufflePlay, so a
     * clicked row position indexes into this list.
     */
    public ArrayList<Track> displayedSongs;
    private MainActivity activity;
    private TextView titleView;
    private ImageView albumArtView;
    private SongAdapter2 songAdapter;
    private ImageView backIcon, cameraButton, backButton, searchCloseButton;
    private AppCompatImageView sortButton, equalizerButton, searchButton;
    private EditText searchEditText;
    private Bitmap pickedBitmap;
    private TextView emptyView;
    /**
     * Null until showSortPopup first runs, then the most recently created popup; sortSongs
     * dismisses it after each choice.
     */
    PopupWindow sortPopup;
    LinearLayout shufflePlayLayout;
    /**
     * Both are set by onActivityResult; imagePath is the value written to the preference.
     */
    private File imageFile = null;
    private String imagePath = null;
    /**
     * 0 sorts by title, 1 by folder name and 2 by date added, matching the radio buttons in
     * showSortPopup.
     */
    private int sortBy = 0;
    /**
     * Chooses between the ascending comparators and their reverse counterparts in sortSongs.
     */
    private boolean sortAscending = true;
    private RelativeLayout searchBar, topBar;

    public ArtistDetailFragment(MainActivity activity, Artist artist, int placeholderIndex) {
        this.activity = activity;
        this.artist = artist;
        this.placeholderIndex = placeholderIndex;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_artist_detail;
    }

    /**
     * Creates displayedSongs when it is still null, so the adapter and the click handler share one
     * list from then on.
     */
    private void setupRecyclerView() {
        songRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        if (displayedSongs == null)
            displayedSongs = new ArrayList<>();
        songAdapter = new SongAdapter2(activity, displayedSongs);
        songRecyclerView.setAdapter(songAdapter);
        RecyclerItemClickHelper.attachTo(songRecyclerView)
                .setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, int position, View v) {
                        // The position counts within the filtered list: clicking the third row of
                        // five matches plays those five tracks, starting from the third.
                        PlaybackService.playSongs(displayedSongs, position, true);
                        // Redraws every row once playback has switched to the clicked track.
                        songAdapter.notifyDataSetChanged();
                        activity.expandPlayer();
                    }
                });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reruns the full load; the current search text is reapplied when the
                // results arrive.
                loadSongs();
            }
        });
    }


    /**
     * Scrolls only when the service's index lies within the adapter's list and the track at that
     * index equals the current song. For example, index 4 in a three-track filtered list is
     * skipped, as is an index whose track differs after filtering or sorting.
     */
    private void scrollToPlayingSong() {

        if (songRecyclerView == null || songAdapter == null)
            return;

        int playingPosition = PlaybackService.getCurrentIndex();
        Track playingSong = PlaybackService.getCurrentSong();

        if (playingPosition != -1 && playingPosition < songAdapter.songs.size() && playingSong != null && songAdapter.songs.get(playingPosition).equals(playingSong)) {
            songRecyclerView.scrollToPosition(playingPosition);
        }
    }

    /**
     * Request code 1 means camera and 2 means gallery; onActivityResult branches on these same
     * numbers.
     */
    private void showImageSourceDialog() {
        try {
            // The dialog is shown only when the camera permission is granted; otherwise the
            // gallery is opened at once.
            if (getActivity().getPackageManager().checkPermission(Manifest.permission.CAMERA,
                    getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {

                final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select Option");
                builder.setItems(options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The choice is matched by its label text, so these strings must stay
                        // identical to the entries in options.
                        if (options[item].equals("Take Photo")) {
                            dialog.dismiss();
                            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(takePicture, 1);
                        } else if (options[item].equals("Choose From Gallery")) {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 2);
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            } else {
                Toast.makeText(getActivity(), "Camera Permission error", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Camera Permission error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Sorts displayedSongs in place by the sortBy field (0 to 2) and the direction. Any other
     * sortBy value leaves the order unchanged but still redraws and closes the popup.
     */
    private void sortSongs() {

        if (sortAscending) {
            switch (sortBy) {
                case 0:
                    Collections.sort(displayedSongs, MediaItem.titleComparator);
                    break;
                case 1:
                    Collections.sort(displayedSongs, Track.folderNameComparator);
                    break;
                case 2:
                    Collections.sort(displayedSongs, MediaItem.dateAddedComparator);
                    break;

            }
        } else {
            switch (sortBy) {
                case 0:
                    Collections.sort(displayedSongs, MediaItem.titleReverseComparator);
                    break;
                case 1:
                    Collections.sort(displayedSongs, Track.folderNameReverseComparator);
                    break;
                case 2:
                    Collections.sort(displayedSongs, MediaItem.dateAddedReverseComparator);
                    break;

            }
        }

        songAdapter.notifyDataSetChanged();

        // Closing the popup here means each radio choice both applies the sort and dismisses the
        // popup.
        if (sortPopup != null)
            sortPopup.dismiss();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on bindViews having run already, because songAdapter is created there.
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both branches filter and then sort, because filterSongs rebuilds the list in allSongs order
     * and drops the previous sort. Empty text restores every track and hides the close button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s.toString())) {
            searchCloseButton.setVisibility(View.VISIBLE);
            filterSongs(s.toString());
            songAdapter.notifyDataSetChanged();
            sortSongs();
        } else {
            searchCloseButton.setVisibility(View.INVISIBLE);
            filterSongs("");
            songAdapter.notifyDataSetChanged();
            sortSongs();
        }
    }

    /**
     * The result arrives in onSongsByArtistLoaded through setListener(this). refreshLayout must
     * already be bound, so this may only run after bindViews.
     */
    public void loadSongs() {
        // The spinner is turned off again in onSongsByArtistLoaded.
        refreshLayout.setRefreshing(true);
        ActionTask task = new ActionTask(context);
        task.setArtist(artist);
        task.setListener(this);
        task.execute();
    }

    /**
     * As a sticky subscriber, it also receives the last posted SongListChangedEvent when it
     * registers. It pauses 200 ms on the main thread before reloading.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getAgainSongList(SongListChangedEvent songListChangedEvent) {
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
     * Redraws the rows when the track changes; if the adapter does not exist yet, the resulting
     * exception is caught and logged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void playNextSong(NextSongEvent nextSongEvent) {
        try {
            songAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listeners and the view lookups must come before setupRecyclerView and loadSongs, which
     * use refreshLayout, songRecyclerView and searchEditText.
     */
    private void bindViews(View root) {
        searchBar = root.findViewById(R.id.rlTopBarSearch);
        backButton = root.findViewById(R.id.btnBack);
        searchEditText = root.findViewById(R.id.et_search_text);
        searchCloseButton = root.findViewById(R.id.btn_search_close);

        topBar = root.findViewById(R.id.rlTopBar);
        backIcon = root.findViewById(R.id.ivBack);
        sortButton = root.findViewById(R.id.ivSort);
        searchButton = root.findViewById(R.id.ivSearch);
        equalizerButton = root.findViewById(R.id.ivEqualizer);

        searchEditText.addTextChangedListener(this);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the top bar for the search bar and opens the keyboard on the text field.
                topBar.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, 0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the search bar and keyboard but leaves the text, so any filter stays
                // applied to the list.
                topBar.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.collapseExtraPages();
            }
        });
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which restores the full track list.
                searchEditText.setText("");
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
            public void onClick(View view) {
                activity.showEqualizer();
            }
        });
        shufflePlayLayout = root.findViewById(R.id.llShufflePlay);
        shufflePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shuffles only the displayed, possibly filtered, tracks.
                PlaybackService.shufflePlay(displayedSongs, true);
            }
        });

        titleView = root.findViewById(R.id.tvTitle);
        albumArtView = root.findViewById(R.id.ivAlbumArt);
        songRecyclerView = root.findViewById(R.id.rcList);
        refreshLayout = root.findViewById(R.id.swRefresh);
        emptyView = root.findViewById(R.id.tvListEmpty);
        backIcon = root.findViewById(R.id.ivBack);
        cameraButton = root.findViewById(R.id.ivCamera);
        titleView.setText("Artist " + artist.getName());


        // The image path is stored under "ArtistAlbumArt-" plus getTrackCount(), the artist id:
        // id 12 gives "ArtistAlbumArt-12". bindViews, setArtist and onActivityResult must build the same key.
        // An empty stored value falls back to the placeholder.
        AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(getActivity(), CommonUtils.getPreference(getActivity(), "ArtistAlbumArt-" + artist.getTrackCount(), ""), albumArtView, placeholderIndex);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.collapseExtraPages();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });

        // The adapter must exist before loadSongs, because onSongsByArtistLoaded refreshes it.
        setupRecyclerView();
        // onSongsByArtistLoaded clears and fills allSongs, so it must be non-null before the load
        // starts.
        if (allSongs == null)
            allSongs = new ArrayList<>();
        loadSongs();
    }

    /**
     * Builds a fresh popup each time and checks the radio buttons that match the current sortBy
     * and sortAscending. Each click stores its choice and calls sortSongs at once.
     */
    private void showSortPopup(View v)
    {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = layoutInflater.inflate(R.layout.artist_detail_sort_layout, null);
        AppCompatRadioButton sortByTitle = popUpView.findViewById(R.id.sort_by_title);
        AppCompatRadioButton sortByAlbum = popUpView.findViewById(R.id.sort_by_album);
        AppCompatRadioButton sortByDateAdded = popUpView.findViewById(R.id.sort_by_date_added);
        AppCompatRadioButton sortOrderAsc = popUpView.findViewById(R.id.sort_order_asc);
        AppCompatRadioButton sortOrderDesc = popUpView.findViewById(R.id.sort_order_desc);

        sortByTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy = 0;
                sortSongs();
            }
        });
        if (sortBy == 0)
            sortByTitle.setChecked(true);

        sortByAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy = 1;
                sortSongs();
            }
        });
        if (sortBy == 1)
            sortByAlbum.setChecked(true);

        sortByDateAdded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy = 2;
                sortSongs();
            }
        });
        if (sortBy == 2)
            sortByDateAdded.setChecked(true);

        sortOrderAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAscending = true;
                sortSongs();
            }
        });
        if (sortAscending)
        sortOrderAsc.setChecked(true);

        sortOrderDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAscending = false;
                sortSongs();
            }
        });
        if (!sortAscending)
            sortOrderDesc.setChecked(true);

        // The final true makes the popup focusable. It is placed at the top right of the window
        // that holds v, with no offset.
        sortPopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopup.showAtLocation(v, Gravity.RIGHT|Gravity.TOP, 0, 0);

    }

    @Override
    public void onViewCreated(View root) {
        bindViews(root);
    }

    /**
     * Keeps tracks whose title contains the filter, ignoring case: "LOVE" matches "Lovely Day". An
     * empty filter copies every track, and the result keeps allSongs order.
     */
    private void filterSongs(String filter) {
        displayedSongs.clear();
        if (filter.equals("")) {
            displayedSongs.addAll(allSongs);
        } else {
            for (int i = 0; i < allSongs.size(); i++) {
                Track song = allSongs.get(i);
                if (song.getTitle().toLowerCase().contains(filter.toLowerCase()))
                    displayedSongs.add(song);
            }
        }
    }

    /**
     * Reapplies the current search text so that a reload keeps the filter, then stops the spinner,
     * sorts, and scrolls to the playing track. Any exception is caught and logged.
     */
    @Override
    public void onSongsByArtistLoaded(int action, Artist loadedArtist, ArrayList<Track> results) {
        try {
            allSongs.clear();
            allSongs.addAll(results);
            filterSongs(searchEditText.getText().toString());

            // Checks allSongs rather than displayedSongs, so a search that matches nothing still
            // hides the empty message.
            emptyView.setVisibility((allSongs.size() > 0) ? View.GONE : View.VISIBLE);

            songAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            sortSongs();

                // Runs after sorting so that the service's index is compared against the final
                // order.
                scrollToPlayingSong();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the bound fragment for another artist: the views must already exist. It reloads the
     * image from that artist's preference key and then the songs, while the search text stays
     * unchanged.
     */
    public void setArtist(Artist artist, int placeholderIndex) {
        this.artist = artist;
        this.placeholderIndex = placeholderIndex;
        titleView.setText("Artist " + artist.getName());

        AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(getActivity(), CommonUtils.getPreference(getActivity(), "ArtistAlbumArt-" + artist.getTrackCount(), ""), albumArtView, placeholderIndex);

        loadSongs();
    }

    /**
     * Code 1, the camera, uses the returned URI when there is one, otherwise the "data" extra
     * bitmap. It saves a JPEG under the music directory and stores its path. Code 2, the gallery,
     * stores the resolved path of the picked image directly. Both branches return early when the
     * intent is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1) {
            if (intent == null)
                return;
            Uri imageFileUri;
            try {
                imageFileUri = intent.getData();
                if (imageFileUri != null)
                    pickedBitmap = BitmapUtils.load(activity, imageFileUri);
                else
                    pickedBitmap = BitmapUtils.load(activity, (Bitmap) intent.getExtras().get("data"));
                // Encodes the bitmap as JPEG at quality 50 into memory before anything is written
                // to disk.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                pickedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

                Log.i(TAG, "Pick from Camera::>>> ");

                // The file name is "IMG_" plus the current time formatted as yyyyMMdd_HHmmss.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                imageFile = new File(CommonUtils.getMusicDirectory(), "IMG_" + timeStamp + ".jpg");
                try {
                    imageFile.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(imageFile)) {
                        fo.write(bytes.toByteArray());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A failed write returns before the preference is changed, so the previous
                    // image stays in use.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                imagePath = imageFile.getAbsolutePath();
                // Uses the same key that bindViews and setArtist read, so the image persists for
                // this artist.
                CommonUtils.putPreference(getActivity(), "ArtistAlbumArt-" + artist.getTrackCount(), imagePath);
                AlbumArtLoader.loadAlbumArtOrDefault(activity, imagePath, albumArtView);
                // Tells subscribers of ArtistsChangedEvent that an artist image has changed.
                EventBus.getDefault().post(new ArtistsChangedEvent());

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (requestCode == 2) {

            if (intent == null)
                return;
            Uri imageFileUri;
            try {
                imageFileUri = intent.getData();

                Log.e("Activity", "Pick from Gallery::>>> ");
                // Converts the content URI into a file path, because the preference stores a path
                // rather than a URI.
                imagePath = getPathFromUri(imageFileUri);
                imageFile = new File(imagePath.toString());
                CommonUtils.putPreference(getActivity(), "ArtistAlbumArt-" + artist.getTrackCount(), imagePath);
                AlbumArtLoader.loadAlbumArtOrDefault(activity, imagePath, albumArtView);
                EventBus.getDefault().post(new ArtistsChangedEvent());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Queries the MediaStore DATA column for the URI and returns that column from the first row.
     * Exceptions propagate to the catch in onActivityResult.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
