/*
 * Shows the songs of one album with search, sorting, shuffle play and a way to replace the album's
 * cover image. bindViews wires the views, builds the list over displayedSongs and starts an
 * asynchronous load. When the load finishes, onSongsByAlbumLoaded refills allSongs, filterSongs
 * copies the matching tracks into displayedSongs, and applySort orders them in place before the
 * adapter is refreshed. Search text changes, sort popup clicks and event bus messages each rerun
 * parts of this filter-then-sort path on the two shared lists. A chosen photo comes back through
 * onActivityResult, is stored as the album art via MusicUtils and is announced with an
 * AlbumArtChangedEvent.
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
import com.syvavan.musicplayer.adapter.SongAdapter;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.events.AlbumArtChangedEvent;
import com.syvavan.musicplayer.events.NextSongEvent;
import com.syvavan.musicplayer.events.SongListChangedEvent;
import com.syvavan.musicplayer.model.MediaItem;
import com.syvavan.musicplayer.model.Song;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.loader.AlbumLoadListener;
import com.syvavan.musicplayer.loader.AlbumSongsLoader;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.BitmapUtils;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.MusicUtils;
import com.syvavan.musicplayer.util.RecyclerItemClickHelper;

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
 * Acts as its own loader listener and as the TextWatcher for the search box, so both load results
 * and typing feed the same list state.
 */
public class AlbumDetailFragment extends BaseFragment implements AlbumLoadListener, TextWatcher
{
    private static final String TAG = AlbumDetailFragment.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result; they
     * must stay distinct.
     */
    private static final int PICK_IMAGE_CAMERA_REQUEST_CODE = 1, PICK_IMAGE_GALLERY_REQUEST_CODE = 2;
    private RelativeLayout topBarLayout, searchBarLayout;
    private ImageView backIcon, clearSearchButton, backButton;
    private AppCompatImageView sortButton, searchButton;
    LinearLayout shufflePlayLayout;
    private EditText searchEditText;
    private ImageView cameraButton, albumArt;
    private TextView albumTitle, emptyText;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SongAdapter songAdapter;
    private AppCompatImageView equalizerButton;
    private Bitmap photoBitmap;
    /**
     * Chooses which placeholder AlbumArtLoader shows when the album has no art; after a new cover
     * is set, 0 is passed instead of this value.
     */
    private int placeholderIndex;
    public Song album;
    /**
     * allSongs holds every track of the album as last loaded; displayedSongs is the filtered and
     * sorted view that the adapter, item clicks and shuffle play use. Both are cleared and
     * refilled in place rather than reassigned.
     */
    public ArrayList<Track> allSongs, displayedSongs;
    /**
     * Set by onActivityResult to the file written from a camera shot, or to the path resolved for
     * a gallery pick.
     */
    private File imageFile = null;
    private String imagePath = null;
    private MainActivity activity;
    // 0 = title, 1 = artist, 2 = date added
    private int sortBy = 0;
    private boolean sortAscending = true;
    /**
     * The most recently shown sort popup; applySort dismisses it after each re-sort, and a new one
     * replaces it each time the sort button is pressed.
     */
    PopupWindow sortPopup;
    
    public AlbumDetailFragment(MainActivity activity, Song album, int placeholderIndex)
    {
        this.activity = activity;
        this.album = album;
        this.placeholderIndex = placeholderIndex;
    }
    
    /**
     * Needs recyclerView and refreshLayout already bound, so bindViews calls it only after finding
     * those views.
     */
    private void setupList()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Created only once, so the adapter, the click handler and shuffle play keep using the
        // same list that later filtering refills.
        if (displayedSongs == null)
        {
            displayedSongs = new ArrayList<>();
        }
        songAdapter = new SongAdapter(activity, displayedSongs);
        recyclerView.setAdapter(songAdapter);
        RecyclerItemClickHelper.attachTo(recyclerView).setOnItemClickListener(new RecyclerItemClickHelper.OnItemClickListener()
        {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v)
            {
                // position indexes displayedSongs, so playback queues the filtered, sorted list as
                // shown and starts at the tapped row; for example, tapping the third visible row
                // starts at index 2 of that list.
                PlaybackService.playSongs(displayedSongs, position, true);
                songAdapter.notifyDataSetChanged();
                activity.expandPlayer();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadSongs();
            }
        });
    }
    
    /**
     * Scrolls only when the service's current index lies inside the adapter's list and the track
     * at that index equals the current song. When the shown list is filtered or ordered
     * differently from the playback queue, the indexes differ and nothing scrolls; an index of -1
     * is skipped.
     */
    private void scrollToNowPlaying()
    {
        if (recyclerView != null && songAdapter != null)
        {
            int index = PlaybackService.getCurrentIndex();
            Track track = PlaybackService.getCurrentSong();
            if (index != -1 && index < songAdapter.songs.size()
                    && track != null && songAdapter.songs.get(index).equals(track))
            {
                recyclerView.scrollToPosition(index);
            }
        }
    }
    
    /**
     * Offers the picker only when the app already holds CAMERA permission; it never requests it.
     * Without it the gallery is opened at once.
     * Options are matched by their label text, so renaming an item in the items array also
     * requires changing these comparisons.
     */
    private void showPhotoOptions()
    {
        try
        {
            int checkVal = getActivity().getPackageManager()
                    .checkPermission(Manifest.permission.CAMERA, getActivity().getPackageName());
            if (checkVal == PackageManager.PERMISSION_GRANTED)
            {
                final CharSequence[] items = {"Take Photo", "Choose From Gallery", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select Option");
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int item)
                    {
                        if (items[item].equals("Take Photo"))
                        {
                            dialog.dismiss();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(
                                    intent,
                                    PICK_IMAGE_CAMERA_REQUEST_CODE);
                        } else if (items[item].equals("Choose From Gallery"))
                        {
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent,
                                    PICK_IMAGE_GALLERY_REQUEST_CODE);
                        } else if (items[item].equals("Cancel"))
                        {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            } else
            {
                Toast.makeText(getActivity(), "Camera Permission error", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_GALLERY_REQUEST_CODE);
            }
        } catch (Exception e)
        {
            Toast.makeText(getActivity(), "Camera Permission error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    
    /**
     * Sorts displayedSongs in place by sortBy and sortAscending, with each of the three sortBy
     * values picking an ascending or a reverse comparator; any other value leaves the order
     * unchanged. It then refreshes the list and closes the sort popup, so every option click in
     * the popup also dismisses it.
     */
    private void applySort()
    {
        if (sortAscending)
        {
            switch (sortBy)
            {
                case 0:
                    Collections.sort(displayedSongs, MediaItem.titleComparator);
                    break;
                case 1:
                    Collections.sort(displayedSongs, Track.genreComparator);
                    break;
                case 2:
                    Collections.sort(displayedSongs, MediaItem.dateAddedComparator);
                    break;
            }
        } else
        {
            switch (sortBy)
            {
                case 0:
                    Collections.sort(displayedSongs, MediaItem.titleReverseComparator);
                    break;
                case 1:
                    Collections.sort(displayedSongs, Track.genreReverseComparator);
                    break;
                case 2:
                    Collections.sort(displayedSongs, MediaItem.dateAddedReverseComparator);
                    break;
            }
        }
        songAdapter.notifyDataSetChanged();
        if (sortPopup != null)
        {
            sortPopup.dismiss();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Rebinds all rows when the fragment returns to the foreground.
        songAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    
    }
    
    @Override
    public void afterTextChanged(Editable editable)
    {
        // Both branches refilter from allSongs and then re-sort, because filterSongs rebuilds
        // displayedSongs in allSongs order and would otherwise lose the chosen sort. An empty box
        // restores every song and hides the clear button.
        if (!TextUtils.isEmpty(editable.toString()))
        {
            clearSearchButton.setVisibility(View.VISIBLE);
            filterSongs(editable.toString());
            songAdapter.notifyDataSetChanged();
            applySort();
        } else
        {
            clearSearchButton.setVisibility(View.INVISIBLE);
            filterSongs("");
            songAdapter.notifyDataSetChanged();
            applySort();
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_album_detail;
    }
    
    /**
     * Loading is asynchronous; results arrive in onSongsByAlbumLoaded, which also stops the refresh
     * spinner.
     */
    public void loadSongs()
    {
        refreshLayout.setRefreshing(true);
        AlbumSongsLoader loader = new AlbumSongsLoader(context);
        loader.setAlbum(album);
        loader.setListener(this);
        loader.execute();
    }
    
    /**
     * Sticky, so on registration it also receives the most recently posted NextSongEvent; the
     * event's content is not read, and the handler only rebinds the rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void playNextSong(NextSongEvent event)
    {
        try
        {
            songAdapter.notifyDataSetChanged();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * A tag edit or a delete reloads the album's songs from the media library.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAgainSongList(SongListChangedEvent event)
    {
        loadSongs();
    }
    
    /**
     * Order matters here. Views are found and listeners set before setupList, which needs
     * recyclerView and refreshLayout. loadSongs runs last because its result handler uses the
     * adapter, the search box and the empty text.
     */
    private void bindViews(View view)
    {
        searchBarLayout = view.findViewById(R.id.rlTopBarSearch);
        backButton = view.findViewById(R.id.btnBack);
        searchEditText = view.findViewById(R.id.et_search_text);
        clearSearchButton = view.findViewById(R.id.btn_search_close);
        topBarLayout = view.findViewById(R.id.rlTopBar);
        backIcon = view.findViewById(R.id.ivBack);
        sortButton = view.findViewById(R.id.ivSort);
        searchButton = view.findViewById(R.id.ivSearch);
        equalizerButton = view.findViewById(R.id.ivEqualizer);
        // This fragment handles the search box's text changes through afterTextChanged.
        searchEditText.addTextChangedListener(this);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Swaps the top bar for the search bar and opens the keyboard on the search box.
                topBarLayout.setVisibility(View.GONE);
                searchBarLayout.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(searchEditText, 0);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves search mode and hides the keyboard but keeps the typed text, so the
                // current filter stays applied.
                topBarLayout.setVisibility(View.VISIBLE);
                searchBarLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.collapseExtraPages();
            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clearing the text fires afterTextChanged, which restores the full list; hiding
                // the button here repeats what that callback does.
                searchEditText.setText("");
                clearSearchButton.setVisibility(View.INVISIBLE);
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showSortPopup(view);
            }
        });
        equalizerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                activity.showEqualizer();
            }
        });
        shufflePlayLayout = view.findViewById(R.id.llShufflePlay);
        
        shufflePlayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shuffles the displayed list, so an active search limits shuffle to the matching
                // tracks.
                PlaybackService.shufflePlay(displayedSongs, true);
            }
        });
        albumTitle = view.findViewById(R.id.tvTitle);
        albumArt = view.findViewById(R.id.ivAlbumArt);
        recyclerView = view.findViewById(R.id.rcList);
        refreshLayout = view.findViewById(R.id.swRefresh);
        emptyText = view.findViewById(R.id.tvListEmpty);
        backIcon = view.findViewById(R.id.ivBack);
        cameraButton = view.findViewById(R.id.ivCamera);
        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPhotoOptions();
            }
        });
        // Title and art come from the album passed to the constructor; updateAlbum repeats these
        // two steps when the album changes.
        albumTitle.setText("Album " + album.getTitle());
        AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(getActivity(), album.getAlbum(), albumArt, placeholderIndex);
        backIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.collapseExtraPages();
            }
        });
        setupList();
        // allSongs must exist before loadSongs, because onSongsByAlbumLoaded clears and refills it
        // rather than assigning a new list.
        if (allSongs == null)
        {
            allSongs = new ArrayList<>();
        }
        loadSongs();
    }
    
    /**
     * Builds a new popup from the layout each time and checks the radio buttons that match sortBy
     * and sortAscending. Each button's click handler stores its choice and calls applySort, which
     * re-sorts the list and closes the popup.
     */
    private void showSortPopup(View anchor)
    {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.album_detail_sort_layout, null);
        RadioButton byTitle = (AppCompatRadioButton) popupView.findViewById(R.id.sort_by_title),
                byArtist = (AppCompatRadioButton) popupView.findViewById(R.id.sort_by_artist),
                byDate = (AppCompatRadioButton) popupView.findViewById(R.id.sort_by_date_added),
                ascendingOrder = (AppCompatRadioButton) popupView.findViewById(R.id.sort_order_asc),
                descendingOrder = (AppCompatRadioButton) popupView.findViewById(R.id.sort_order_desc);
        byTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sortBy = 0;
                applySort();
            }
        });
        if (sortBy == 0)
        { byTitle.setChecked(true); }
        byArtist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sortBy = 1;
                applySort();
            }
        });
        if (sortBy == 1)
        { byArtist.setChecked(true); }
        byDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sortBy = 2;
                applySort();
            }
        });
        if (sortBy == 2)
        { byDate.setChecked(true); }
        ascendingOrder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sortAscending = true;
                applySort();
            }
        });
        if (sortAscending)
        { ascendingOrder.setChecked(true); }
        descendingOrder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sortAscending = false;
                applySort();
            }
        });
        if (!sortAscending)
        { descendingOrder.setChecked(true); }
        // A focusable popup sized to its content, placed at the top-right of the window that holds
        // the anchor rather than beside the sort button itself.
        sortPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        sortPopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }
    
    @Override
    public void onViewCreated(View view)
    {
        bindViews(view);
    }
    
    /**
     * Rebuilds displayedSongs from allSongs. An empty string copies every track; otherwise only
     * tracks whose title contains the search text, ignoring case, are kept, in allSongs order. For
     * example, searching "LOVE" keeps a track titled "Lovesong". Callers sort afterwards.
     */
    private void filterSongs(String searchString)
    {
        displayedSongs.clear();
        if (searchString.equals(""))
        {
            displayedSongs.addAll(allSongs);
        } else
        {
            for (int i = 0; i < allSongs.size(); i++)
            {
                Track track = allSongs.get(i);
                if (track.getTitle().toLowerCase().contains(searchString.toLowerCase()))
                {
                    displayedSongs.add(track);
                }
            }
        }
    }
    
    @Override
    public void onSongsByAlbumLoaded(int action, Song album, ArrayList<Track> songs)
    {
        try
        {
            allSongs.clear();
            allSongs.addAll(songs);
            // Reapplies the current search text, so a reload or an album change keeps the user's
            // filter.
            filterSongs(searchEditText.getText().toString());
            // Emptiness is judged on the whole album, so a search with no matches still hides the
            // empty text.
            emptyText.setVisibility(allSongs.size() > 0 ? View.GONE : View.VISIBLE);
            songAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // Sorting runs after filtering because filterSongs resets the order.
            applySort();
            // Runs after sorting, so the index check sees the final order.
            scrollToNowPlaying();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reuses this fragment for another album: it stores the new album and placeholder, refreshes
     * the title and art, and reloads the songs, while the search text and sort settings carry
     * over. It uses albumTitle, albumArt and the refresh layout, so bindViews must have run first.
     */
    public void updateAlbum(Song album, int placeholderIndex)
    {
        this.album = album;
        this.placeholderIndex = placeholderIndex;
        albumTitle.setText("Album " + album.getTitle());
        AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(getActivity(), album.getAlbum(), albumArt, this.placeholderIndex);
        loadSongs();
    }
    
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_CAMERA_REQUEST_CODE)
        {
            if (data == null)
                return;
            try
            {
                // A camera app may return a content Uri or, when there is none, a small bitmap in
                // the "data" extra; either one is loaded through BitmapUtils.
                Uri uri = data.getData();
                if (uri != null)
                {
                    photoBitmap = BitmapUtils.load(activity, uri);
                } else
                {
                    photoBitmap = BitmapUtils.load(activity, (Bitmap) data.getExtras().get("data"));
                    
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Encodes the picture as JPEG at quality 50 before writing, so the stored file is
                // a recompressed copy.
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                Log.i(TAG, "Pick from Camera::>>> ");
                // The file name is IMG_ followed by the current date and time in yyyyMMdd_HHmmss
                // form, and the file is placed in the music directory.
                String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
                imageFile = new File(CommonUtils.getMusicDirectory(), imageFileName);
                try
                {
                    imageFile.createNewFile();
                    try (FileOutputStream fo = new FileOutputStream(imageFile))
                    {
                        fo.write(bytes.toByteArray());
                    }
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    return;
                } catch (IOException e)
                {
                    e.printStackTrace();
                    return;
                }
                imagePath = imageFile.getAbsolutePath();
                // The value from album.getAlbum() is parsed to an int for MusicUtils; text that
                // does not parse throws a NumberFormatException, which is caught below, and the
                // art stays as it was.
                MusicUtils.setAlbumArt(getActivity(),
                        Integer.parseInt(album.getAlbum()), imagePath);
                // Reloads the view with placeholder index 0 and posts AlbumArtChangedEvent so that
                // other subscribers can refresh their artwork.
                AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(getActivity(), album.getAlbum(), albumArt, 0);
                EventBus.getDefault().post(new AlbumArtChangedEvent());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_IMAGE_GALLERY_REQUEST_CODE)
        {
            if (data == null)
                return;
            try
            {
                Uri selectedImage = data.getData();
                Log.e("Activity", "Pick from Gallery::>>> ");
                // The gallery image is resolved to its file path through MediaStore, and that path
                // is stored as the album art directly, with no copy made.
                imagePath = getPathFromUri(selectedImage);
                imageFile = new File(imagePath.toString());
                MusicUtils.setAlbumArt(getActivity(),
                        Integer.parseInt(album.getAlbum()), imagePath);
                AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(getActivity(), album.getAlbum(), albumArt, 0);
                EventBus.getDefault().post(new AlbumArtChangedEvent());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Queries the content Uri for the MediaStore DATA column and returns that column's value from
     * the first row; managedQuery leaves the cursor's lifecycle to the activity.
     */
    public String getPathFromUri(Uri uri)
    {
        @SuppressWarnings("deprecation")
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
