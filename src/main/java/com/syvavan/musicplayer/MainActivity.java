/*
 * Runs the app's main screen: a five-page pager of library lists kept in step with a bottom
 * navigation bar, a sliding-up now-playing panel with a mini-player row, and a frame that covers
 * the pager for detail, queue, equalizer and lyrics pages. Player views are bound in initViews
 * once the storage permission is held or has been answered, and are refreshed from playback
 * callbacks that read the static PlaybackService state. The fragmentShown, lyricsEditorShown and
 * lyricsPlayerShown flags record which overlay is up, so back presses and tab taps can undo it
 * through collapseExtraPages. Incoming intents are handled after a layout pass once the service is
 * ready or a new intent arrives, and camera or gallery results replace the current album's art.
 */
package com.syvavan.musicplayer;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvavan.musicplayer.base.BaseActivity;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.base.FragmentNavigator;
import com.syvavan.musicplayer.download.MediaChangeListener;
import com.syvavan.musicplayer.download.TaskLauncher;
import com.syvavan.musicplayer.dialogs.PlaybackListener;
import com.syvavan.musicplayer.dialogs.PlaylistDialog;
import com.syvavan.musicplayer.dialogs.SleepTimerDialog;
import com.syvavan.musicplayer.events.NextSongEvent;
import com.syvavan.musicplayer.fragment.AlbumDetailFragment;
import com.syvavan.musicplayer.fragment.AlbumFragment;
import com.syvavan.musicplayer.fragment.ArtistDetailFragment;
import com.syvavan.musicplayer.fragment.ArtistFragment;
import com.syvavan.musicplayer.fragment.FolderFragment;
import com.syvavan.musicplayer.fragment.LyricsEditorFragment;
import com.syvavan.musicplayer.fragment.LyricsPlayerFragment;
import com.syvavan.musicplayer.fragment.PlaylistFragment;
import com.syvavan.musicplayer.fragment.PlayingFragment;
import com.syvavan.musicplayer.fragment.SongsFragment;
import com.syvavan.musicplayer.model.Artist;
import com.syvavan.musicplayer.model.MediaItem;
import com.syvavan.musicplayer.model.Song;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.BitmapUtils;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.MusicUtils;
import com.syvavan.musicplayer.util.PatternMatcher;
import com.syvavan.musicplayer.util.PlaybackIntentHelper;
import com.syvavan.musicplayer.util.PlaylistManager;
import com.syvavan.musicplayer.widget.cirlcebar.CircularSeekBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation.OnMenuItemSelectionListener;
import it.sephiroth.android.library.bottomnavigation.MiscUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * <h1>The main activity showing all the media</h1>
 * <p>
 * This activity uses {@link BottomNavigation} with the {@link ViewPager}
 * so that we can switch between the {@link BottomNavigation} item and
 * {@link ViewPager} item.
 * <p>
 * The {@link BottomNavigation} and {@link ViewPager} are synced.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
public class MainActivity extends BaseActivity
		implements OnMenuItemSelectionListener, PlaybackListener, MediaChangeListener {
	/**
	 * Also serves as the fragment tag for the sleep-timer dialog.
	 */
	static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Matches a paired tag such as <b>x</b>, a self-closing tag such as <br/>, or a named entity
	 * such as &amp;. DOTALL lets a paired tag's content span several lines.
	 */
	public static final Pattern HTML_TAG_PATTERN = Pattern.compile(
			"(\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)\\>.*\\</\\w+\\>)|(\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)/\\>)|(&[a-zA-Z][a-zA-Z0-9]+;)",
			Pattern.DOTALL);

	/**
	 * Created with the activity on the main thread. It carries the once-a-second progress tick
	 * built in updatePlayerUi, and onDestroy clears that tick from it.
	 */
	public Handler mHandler = new Handler();

	/**
	 * Found in initPager, which runs in onCreate before initViews and before any show or collapse
	 * method. Its height stays 0 until updatePlayerUi has a track to show.
	 */
	public SlidingUpPanelLayout slidingPanel;

	ImageView backButton;
	ImageView equalizerButton;
	ImageView moreButton;

	private RelativeLayout miniPlayerLayout;
	/**
	 * Gates the delayed FLAG_SHOW_WALLPAPER in onCreate; this class only sets it at its
	 * declaration.
	 */
	private boolean windowFlagsEnabled = true;
	/**
	 * Null-checked before each use, so the grant and deny paths work whether or not a callback is
	 * set.
	 */
	private PermissionCallback permissionCallback;
	private ObjectAnimator rotateAnimator;
	RelativeLayout rootLayout;

	/**
	 * The frame_main overlay that takes the pager's place while a detail, queue, equalizer or
	 * lyrics page is shown; showFragmentContainer and collapseExtraPages toggle it and the pager
	 * together.
	 */
	private FrameLayout fragmentContainer;

	// Views initialization
	LinearLayout mainPanel;
	/**
	 * These player views stay null until initViews binds them, so updatePlayerUi, updateLyrics and
	 * the art reloads in onActivityResult depend on initViews having run.
	 */
	ImageView smallAlbumArt;
	TextView songNameText;
	TextView artistNameText;
	ImageView homePlayButton;
	ImageView homeQueueButton;

	CircularSeekBar progressSeekBar;
	ImageView albumArtView;
	private ImageView favoriteButton;
	private ImageView cameraButton;
	private ImageView lyricButton;
	TextView miniSongName;
	TextView miniArtistName;
	TextView durationText;
	TextView progressText;
	ImageView addToPlaylistButton;
	ImageView playQueueButton;

	AppCompatImageView repeatButton;
	ImageView previousButton;
	ImageView playPauseButton;
	ImageView nextButton;
	AppCompatImageView shuffleButton;
	RelativeLayout lyricLayout;
	AppCompatImageView lyricBackButton;
	ImageView lyricAlbumArt;
	TextView lyricContentText;
	TextView copyButton;
	TextView editButton;

	/**
	 * Holds the current progress tick; updatePlayerUi removes the pending one before it builds and
	 * posts a replacement.
	 */
	public Runnable updateProgressRunnable;

	/**
	 * Filled by updateLyrics with the current song's lyrics after the timing tags have been
	 * removed, or with a fixed message when there are none.
	 */
	String lyricText = "";

	/**
	 * Holds the library page last chosen through the bar or the pager. It stays null until a page
	 * is chosen, and onBackPressed tests it for the folder page so back can climb folders first.
	 */
	private Fragment currentFragment;
	/**
	 * One instance of each library page, created lazily by MainPagerAdapter.getItem.
	 * onMenuItemReselect calls scrollToTop on these directly, so it relies on getItem having built
	 * that position already.
	 */
	private PlaylistFragment playlistsFragment;
	private SongsFragment songsFragment;
	private AlbumFragment albumsFragment;
	private ArtistFragment artistsFragment;
	private FolderFragment foldersFragment;

	/**
	 * Serves the library pages by position: 0 playlists, 1 songs, 2 artists, 3 albums, 4 folders.
	 * This is the same index order that onMenuItemSelect, onMenuItemReselect and onPageSelected
	 * use.
	 */
	public class MainPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fixed at construction; initPager passes 5. A position above 4 has no case in getItem and
		 * gets null.
		 */
		private final int pageCount;

		public MainPagerAdapter(final AppCompatActivity pActivity, final int pPageCount) {
			super(pActivity.getSupportFragmentManager());
			this.pageCount = pPageCount;
		}

		@Override
		public int getCount() {
			return this.pageCount;
		}

		/**
		 * The saved pages are not handed back (onCreate does not restore fragments); getItem builds
		 * them again.
		 */
		@Override
		public void restoreState(final Parcelable state, final ClassLoader loader) {
		}

		/**
		 * Returns the activity's cached page instead of building a new one on each call, so the
		 * pager and the navigation handlers work on the same instances.
		 */
		@Override
		public Fragment getItem(final int position) {
			BaseFragment fragment = null;

			switch (position) {
			case 0:
				if (playlistsFragment == null)
					playlistsFragment = new PlaylistFragment(MainActivity.this);
				fragment = playlistsFragment;
				break;
			case 1:
				if (songsFragment == null)
					songsFragment = new SongsFragment(MainActivity.this);
				fragment = songsFragment;
				break;
			case 2:
				if (artistsFragment == null)
					artistsFragment = new ArtistFragment(MainActivity.this);
				fragment = artistsFragment;
				break;
			case 3:
				if (albumsFragment == null)
					albumsFragment = new AlbumFragment(MainActivity.this);
				fragment = albumsFragment;
				break;
			case 4:
				if (foldersFragment == null)
					foldersFragment = new FolderFragment(MainActivity.this);
				fragment = foldersFragment;
				break;
			}

			return fragment;
		}
	}

	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The pages take this activity in their constructors and are kept in its fields, so the
		// framework cannot rebuild them after a rotation or a restart: they are built again here.
		super.onCreate(null);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState);

		setContentView(this.getLayoutId());

		// Playlists are loaded into the PlaylistManager singleton here, before initViews and
		// updatePlayerUi query it for favourites.
		PlaylistManager.getInstance().loadPlaylists(this);

		this.setupSystemBars();

		final boolean translucentStatus = this.hasTranslucentStatus();
		final boolean translucentNav = this.hasTranslucentNavigation();

		MiscUtils.log(TAG, Log.VERBOSE, "translucentStatus: %b", translucentStatus);
		// With a translucent navigation bar, the pager's bottom margin becomes minus the bar's
		// height so the pager draws beneath the bar; a 48px bar gives bottomMargin -48.
		if (translucentNav) {
			final ViewGroup pager = this.getViewPager();
			if (null != pager) {
				final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
				params.bottomMargin = -this.getNavigationBarHeight();
			}
		}

		// Bar first, then pager. initPager finds rootLayout, fragmentContainer and slidingPanel,
		// and the post below and every later method rely on them.
		this.setupBottomNavigation(savedInstanceState);
		this.initPager(savedInstanceState);

		// Posted so it runs after the first layout pass, when rootLayout is set. With the
		// permission already held, initViews runs at once; otherwise the request's answer leads to
		// initViews through notifyPermissionGranted or notifyPermissionDenied.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {

				if (!hasWritePermission()) {
					requestStoragePermissions();
				} else {
					initViews();
				}

				if (windowFlagsEnabled) {
					// The wallpaper flag is applied 2.5 seconds after this posted block runs.
					rootLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER,
									WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
						}
					}, 2500);

				}
			}
		});

	}

	/**
	 * Wraps the current track in a one-item list for PlaylistDialog, the same action as the
	 * add-to-playlist button wired in initViews.
	 */
	private void addCurrentToPlaylist() {
		Track currentSong = PlaybackService.getCurrentSong();
		ArrayList<Track> currentSongList = new ArrayList<>();
		currentSongList.add(currentSong);
		PlaylistDialog.newInstance(currentSongList).show(getSupportFragmentManager(), "ADD_TO_PLAYLIST");
	}

	/**
	 * Decides from the service's state at click time. The play and pause icons are changed only in
	 * updatePlayerUi, not here.
	 */
	private void togglePlayPause() {
		if (PlaybackService.isPlaying())
			PlaybackService.pause();
		else
			PlaybackService.play();
	}

	/**
	 * Built on first use and reused after that; later visits only give it the new album.
	 */
	AlbumDetailFragment albumDetailFragment;

	/**
	 * Builds a Song that carries only the current track's album id and, as its title, the track's
	 * folder name, then shows the album page in the overlay frame. When the page is reused, it is
	 * put back in the frame before updateAlbum is called.
	 */
	private void goToAlbum() {
		Track currentSong = PlaybackService.getCurrentSong();
		Song album = new Song();
		album.setAlbum(currentSong.getAlbum());
		album.setTitle(currentSong.getFolderName());
		showFragmentContainer();
		if (albumDetailFragment == null) {
			albumDetailFragment = new AlbumDetailFragment(MainActivity.this, album, PlaybackService.getPlaceholderIndex());
			FragmentNavigator.getInstance().replaceFragment(getSupportFragmentManager(), R.id.frame_main, albumDetailFragment);
		} else {
			FragmentNavigator.getInstance().replaceFragment(getSupportFragmentManager(), R.id.frame_main, albumDetailFragment);
			albumDetailFragment.updateAlbum(album, PlaybackService.getPlaceholderIndex());
		}
	}

	ArtistDetailFragment artistDetailFragment;

	/**
	 * Same create-once pattern as goToAlbum, with an Artist built from the current track's
	 * playedTime and getGenre values.
	 */
	private void goToArtist() {
		Track currentSong = PlaybackService.getCurrentSong();
		Artist artist = new Artist();
		artist.setTrackCount(String.valueOf(currentSong.playedTime));
		artist.setName(currentSong.getGenre());
		showFragmentContainer();
		if (artistDetailFragment == null) {
			artistDetailFragment = new ArtistDetailFragment(MainActivity.this, artist, PlaybackService.getPlaceholderIndex());
			FragmentNavigator.getInstance().replaceFragment(getSupportFragmentManager(), R.id.frame_main, artistDetailFragment);
		} else {
			FragmentNavigator.getInstance().replaceFragment(getSupportFragmentManager(), R.id.frame_main, artistDetailFragment);
			artistDetailFragment.setArtist(artist, PlaybackService.getPlaceholderIndex());
		}
	}

	/**
	 * Maps the repeat mode to an icon and tint: 0 is the plain icon in colorTitle, 1 the plain
	 * icon in cl_text, and 2 the repeat-one icon in cl_text. Any other value leaves the button
	 * unchanged.
	 */
	private void updateRepeatButton() {
		if (PlaybackService.getRepeatMode() == 0) {
			repeatButton.setImageResource(R.drawable.ic_play_repeat_white);
			repeatButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorTitle)));
		} else if (PlaybackService.getRepeatMode() == 1) {
			repeatButton.setImageResource(R.drawable.ic_play_repeat_white);
			repeatButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cl_text)));
		} else if (PlaybackService.getRepeatMode() == 2) {
			repeatButton.setImageResource(R.drawable.ic_play_repeat_one_white);
			repeatButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cl_text)));
		}
	}

	/**
	 * Shuffle alternates between 0 and 1, and any nonzero mode is treated as on and switched off.
	 * The tints match the ones initViews sets at start: cl_text for on, colorTitle for off.
	 */
	private void toggleShuffle() {
		if (PlaybackService.getShuffleMode() == 0) {
			PlaybackService.setShuffleMode(1);
			shuffleButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cl_text)));

		} else {
			PlaybackService.setShuffleMode(0);
			shuffleButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorTitle)));
		}
	}

	/**
	 * Starts TaskLauncher with this activity passed twice; the log line marks each start. It runs
	 * every time initViews does.
	 */
	private void refreshWebData() {
		CommonUtils.logInfo("isGetAgainjavascript", "1");
		TaskLauncher.start(this, this);
	}

	/**
	 * Checks only WRITE_EXTERNAL_STORAGE. The camera and settings permissions asked for with it do
	 * not affect the result.
	 */
	public boolean hasWritePermission() {
		return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * A denial still wires the player views, after a toast, so the screen works without storage
	 * access. The callback, if set, is told before that.
	 */
	private void notifyPermissionDenied() {
		if (permissionCallback != null) {
			permissionCallback.onDenied();
		}
		Toast.makeText(this, "Storage permission denied", Toast.LENGTH_SHORT).show();
		initViews();
	}

	/**
	 * The player views are wired here, in notifyPermissionDenied or directly from onCreate, once
	 * the storage permission has been answered.
	 */
	private void notifyPermissionGranted() {
		if (permissionCallback != null) {
			permissionCallback.onGranted();
		}
		initViews();
	}

	/**
	 * Set by showLyricsPlayerPage and cleared by collapseExtraPages, which uses it to know that it
	 * must stop that page's web view.
	 */
	private boolean lyricsPlayerShown = false;

	/**
	 * Undoes showLyricsEditorPage and showLyricsPlayerPage. Those pages set the panel height to 0. This
	 * restores the 50dp mini-player height, stops the web player, and brings back the main panel.
	 * It then always hides the fragment container and shows the pager again.
	 */
	public void collapseExtraPages() {
		if (lyricsEditorShown) {
			lyricsEditorShown = false;
			slidingPanel.setPanelHeight((int) getResources().getDimension(R.dimen.size_50));
			// The editor and player pages each own a web view. Calling its stopPlay script stops
			// audio that would otherwise keep running after the page is hidden.
			lyricsEditorFragment.lyricsWebView.loadUrl("javascript:stopPlay();");
			lyricLayout.setVisibility(View.GONE);
			mainPanel.setVisibility(View.VISIBLE);
		}
		if (lyricsPlayerShown) {
			lyricsPlayerShown = false;
			slidingPanel.setPanelHeight((int) getResources().getDimension(R.dimen.size_50));
			lyricsPlayerFragment.playerWebView.loadUrl("javascript:stopPlay();");
			lyricLayout.setVisibility(View.GONE);
			mainPanel.setVisibility(View.VISIBLE);
		}
		// Cleared in every case, so the next back press skips the overlay branch in onBackPressed.
		fragmentShown = false;
		fragmentContainer.setVisibility(View.GONE);
		getViewPager().setVisibility(View.VISIBLE);
		slidingPanel.setPanelState(PanelState.COLLAPSED);
	}

	/**
	 * photoFile is set only by camera results; photoPath is set by both camera and gallery
	 * results.
	 */
	private File photoFile = null;
	private String photoPath = null;

	/**
	 * Asks for storage, camera and write-settings together under request code 1, and
	 * onRequestPermissionsResult reads the answer. When storage is already granted, no prompt is
	 * shown and notifyPermissionGranted runs at once.
	 */
	public void requestStoragePermissions() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,Manifest.permission.WRITE_SETTINGS},
						1);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA ,Manifest.permission.WRITE_SETTINGS},
						1);
			}
		} else {
			notifyPermissionGranted();
		}
	}

	/**
	 * The camera image as loaded by BitmapUtils in onActivityResult, before its JPEG re-encoding.
	 */
	private Bitmap selectedBitmap;

	/**
	 * True while the overlay frame covers the pager; onBackPressed uses it to close the overlay
	 * before anything else.
	 */
	private boolean fragmentShown = false;
	private boolean lyricsEditorShown = false;

	/**
	 * Every overlay page goes through here: the pager is hidden, the panel collapsed and the frame
	 * shown. It leaves the panel height alone; the lyrics pages set that themselves afterwards.
	 */
	public void showFragmentContainer() {
		fragmentShown = true;
		getViewPager().setVisibility(View.GONE);
		slidingPanel.setPanelState(PanelState.COLLAPSED);
		fragmentContainer.setVisibility(View.VISIBLE);
	}

	private com.bullhead.equalizer.a_2 equalizerFragment;

	/**
	 * The audio session id is read from the service on each call. The page is built on the first
	 * call and reused on later ones.
	 */
	public void showEqualizer() {
		if (equalizerFragment == null) {
			equalizerFragment = com.bullhead.equalizer.a_2.d(PlaybackService.getAudioSessionId());
		} else {
			int sessionId = PlaybackService.getAudioSessionId();
			equalizerFragment.c(sessionId);
		}
		showFragmentContainer();
		FragmentNavigator.getInstance().replaceFragment(getSupportFragmentManager(), R.id.frame_main, equalizerFragment);
	}

	/**
	 * Each lyrics page is built for the first song and later refreshed with loadSong, so each page
	 * keeps its own web view, and collapseExtraPages stops those web views by name.
	 */
	private LyricsPlayerFragment lyricsPlayerFragment;
	private LyricsEditorFragment lyricsEditorFragment;

	/**
	 * Pauses playback, then shows the overlay, which collapses the panel, and only then sets the
	 * panel height to 0 so the mini player disappears. collapseExtraPages puts the 50dp height
	 * back.
	 */
	public void showLyricsEditorPage() {
		lyricsEditorShown = true;
		PlaybackService.pause();
		Track song = PlaybackService.getCurrentSong();
		if (lyricsEditorFragment == null) {
			lyricsEditorFragment = new LyricsEditorFragment(this, song);
		} else {
			lyricsEditorFragment.loadSong(song);
		}
		showFragmentContainer();
		slidingPanel.setPanelHeight(0);
		FragmentNavigator.getInstance().replaceFragment(getSupportFragmentManager(), R.id.frame_main, lyricsEditorFragment);
	}

	public void expandPlayer() {
		// Switches the panel back to the player view in case the lyric view was showing.
		lyricLayout.setVisibility(View.GONE);
		mainPanel.setVisibility(View.VISIBLE);
		// The height first, and the slide once it is laid out: a height set later, on a collapsed
		// panel, would slide it back down.
		slidingPanel.setPanelHeight((int) getResources().getDimension(R.dimen.size_50));
		slidingPanel.post(new Runnable() {
			@Override
			public void run() {
				slidingPanel.setPanelState(PanelState.EXPANDED);
			}
		});
	}

	/**
	 * Same pattern as showLyricsEditorPage, but it takes the song explicitly instead of using the current
	 * one.
	 */
	public void showLyricsPlayerPage(Track song) {
		lyricsPlayerShown = true;
		PlaybackService.pause();
		if (lyricsPlayerFragment == null) {
			lyricsPlayerFragment = new LyricsPlayerFragment(this, song);
		} else {
			lyricsPlayerFragment.loadSong(song);
		}
		showFragmentContainer();
		slidingPanel.setPanelHeight(0);
		FragmentNavigator.getInstance().replaceFragment(getSupportFragmentManager(), R.id.frame_main, lyricsPlayerFragment);
	}

	@Override
	public void onQueueChanged() {
		Log.d(TAG, "onQueueChanged");
		reloadMedia();
	}

	// Media Control
	public void initViews() {
		// May open the system write-settings screen with request code 2; startActivityForResult
		// returns at once, so binding carries on below.
		requestWriteSettings(this);

		refreshWebData();

		// mainPanel and lyricLayout share the panel's space; the lyric button and its back button
		// swap which one is visible.
		mainPanel = (LinearLayout) slidingPanel.findViewById(R.id.llMain);
		smallAlbumArt = (ImageView) findViewById(R.id.img_song_play);
		songNameText = (TextView) findViewById(R.id.txt_name_play);
		artistNameText = (TextView) findViewById(R.id.txt_artist_play);
		homePlayButton = (ImageView) findViewById(R.id.ivHomePlay);
		homeQueueButton = (ImageView) findViewById(R.id.ivHomeQueue);

		progressSeekBar = (CircularSeekBar) findViewById(R.id.cs_time_song);
		albumArtView = (ImageView) findViewById(R.id.img_playing_song);
		favoriteButton = (ImageView) findViewById(R.id.ivFav);
		cameraButton = (ImageView) slidingPanel.findViewById(R.id.ivCamera);
		lyricButton = (ImageView) findViewById(R.id.ivLyric);
		miniSongName = (TextView) findViewById(R.id.tvSongName);
		miniArtistName = (TextView) slidingPanel.findViewById(R.id.tvArtist);

		durationText = (TextView) findViewById(R.id.txt_playing_time);
		progressText = (TextView) findViewById(R.id.txt_playing_progress);
		addToPlaylistButton = (ImageView) findViewById(R.id.play_btn_add_to_playlist);
		playQueueButton = (ImageView) findViewById(R.id.ivPlayQueue);

		repeatButton = (AppCompatImageView) findViewById(R.id.play_repeat);
		previousButton = (ImageView) findViewById(R.id.play_previous);
		playPauseButton = (ImageView) findViewById(R.id.play_play);
		nextButton = (ImageView) findViewById(R.id.play_next);
		shuffleButton = (AppCompatImageView) findViewById(R.id.play_suffle);
		lyricLayout = (RelativeLayout) findViewById(R.id.rlLyric);
		lyricBackButton = (AppCompatImageView) findViewById(R.id.ivBack1);
		lyricAlbumArt = (ImageView) findViewById(R.id.ivAlbumArt123);
		NestedScrollView nsLyric = (NestedScrollView) findViewById(R.id.svLyric);
		lyricContentText = (TextView) findViewById(R.id.tvLyricContent);
		copyButton = (TextView) findViewById(R.id.tvCopy);
		editButton = (TextView) findViewById(R.id.tvEdit);

		applySystemBarInsets(this, true);

		homePlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayPause();
			}
		});

		homeQueueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same action as playQueueButton: collapse the panel, then show the queue in the
				// overlay frame.
				slidingPanel.setPanelState(PanelState.COLLAPSED);
				showQueue();
			}
		});

		// Set click listeners
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Track currentSong = PlaybackService.getCurrentSong();
				// Tracks numbered -1 are skipped here, as they are in updatePlayerUi, updateLyrics
				// and the progress tick.
				if (currentSong != null && currentSong.getNumber() != -1) {
					// The icon is set right after the change instead of waiting for
					// updatePlayerUi.
					if (PlaylistManager.getInstance().isFavorite(currentSong, MainActivity.this)) {
						PlaylistManager.getInstance().removeFromFavorites(currentSong, MainActivity.this);
						favoriteButton.setImageResource(R.drawable.ic_favourite);
					} else {
						PlaylistManager.getInstance().addToFavorites(currentSong, MainActivity.this);
						favoriteButton.setImageResource(R.drawable.thumb_on);
					}
				}
			}
		});

		lyricButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateLyrics fills the text before the swap. For a missing track or one numbered
				// -1 it returns early, and the view keeps whatever text it had before.
				updateLyrics();
				mainPanel.setVisibility(View.GONE);
				lyricLayout.setVisibility(View.VISIBLE);
			}
		});

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageSourceDialog();
			}
		});

		addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Track> currentSongList = new ArrayList<>();
				currentSongList.add(PlaybackService.getCurrentSong());
				PlaylistDialog.newInstance(currentSongList).show(getSupportFragmentManager(), "ADD_TO_PLAYLIST");
			}
		});

		playQueueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingPanel.setPanelState(PanelState.COLLAPSED);
				showQueue();
			}
		});

		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service moves to the next mode, and the icon is refreshed at once from the
				// new value.
				PlaybackService.cycleRepeatMode();
				updateRepeatButton();
			}
		});

		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackService.playPrevious();
			}
		});

		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayPause();
				// Posted after every play or pause toggle, the same event onActivityResult posts
				// after changing art; nothing in this class subscribes to it.
				EventBus.getDefault().post(new NextSongEvent());
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackService.playNext();
			}
		});

		shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleShuffle();
			}
		});

		lyricBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lyricLayout.setVisibility(View.GONE);
				mainPanel.setVisibility(View.VISIBLE);
			}
		});
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the stored lyrics as MusicUtils returns them, timing tags included, not
				// the cleaned lyricText shown on screen.
				copyToClipboard(MainActivity.this, MusicUtils.getLyrics(PlaybackService.getCurrentSong()));
				Toast.makeText(MainActivity.this, "Copied", Toast.LENGTH_SHORT).show();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLyricsEditorPage();
			}
		});

		// Now that views exist, the play state is applied once, and the shuffle and repeat icons
		// are matched to the service's modes.
		onPlayStateChanged();
		if (PlaybackService.getShuffleMode() == 1) {
			shuffleButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cl_text)));
		} else {
			shuffleButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorTitle)));
		}
		updateRepeatButton();
	}

	/**
	 * Built on the first showQueue and reused; on later visits reloadSongs runs after it is back
	 * in the frame.
	 */
	private PlayingFragment queueFragment;

	private void showQueue() {
		showFragmentContainer();
		if (queueFragment == null) {
			queueFragment = new PlayingFragment(this);
			FragmentNavigator.getInstance().replaceFragment(getSupportFragmentManager(), R.id.frame_main, queueFragment);
		} else {
			FragmentNavigator.getInstance().replaceFragment(getSupportFragmentManager(), R.id.frame_main, queueFragment);
			queueFragment.reloadSongs();
		}
	}

	/**
	 * With camera permission held, offers camera (request code 1) or gallery (request code 2),
	 * both read back in onActivityResult. Without it, a toast is shown and the gallery picker
	 * opens directly.
	 */
	private void showImageSourceDialog() {
		try {
			int permissionCheck = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName());
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Select Option");
				builder.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Choices are matched by their label text, so these strings must stay the
						// same as the ones in options.
						if (options[item].equals("Take Photo")) {
							dialog.dismiss();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, 1);
						} else if (options[item].equals("Choose From Gallery")) {
							dialog.dismiss();
							Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(pickPhoto, 2);
						} else if (options[item].equals("Cancel")) {
							dialog.dismiss();
						}
					}
				});
				builder.show();
			} else {
				Toast.makeText(this, "Camera Permission error", Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
			}
		} catch (Exception e) {
			Toast.makeText(this, "Camera Permission error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A camera result may carry a URI or, for a plain ACTION_IMAGE_CAPTURE with no output
		// location, a small bitmap in the data extra; both are handled.
		if (requestCode == 1) {
			if (data == null) {
				return;
			}

			try {
				Uri photoUri = data.getData();
				if (photoUri == null) {
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					selectedBitmap = BitmapUtils.load(this, photo);
				} else {
					selectedBitmap = BitmapUtils.load(this, photoUri);
				}

				// The image is re-encoded as JPEG at quality 50 and written to the music directory
				// under IMG_ plus a yyyyMMdd_HHmmss stamp.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
				Log.i(TAG, "Pick from Camera::>>> ");
				// Save the compressed image to a new file
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
				photoFile = new File(CommonUtils.getMusicDirectory(), "IMG_" + timeStamp + ".jpg");
				try {
					photoFile.createNewFile();
					try (FileOutputStream fo = new FileOutputStream(photoFile)) {
						fo.write(bytes.toByteArray());
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				final Track song = PlaybackService.getCurrentSong();
				photoPath = photoFile.getAbsolutePath();
				// The album id is parsed as an int. A non-numeric id throws here, the outer catch
				// prints it, and the art stays as it was.
				MusicUtils.setAlbumArt(this, Integer.parseInt(song.getAlbum()), photoPath);
				// Both the small and the large art views are reloaded so they show the new image.
				AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(this, song.getAlbum(), smallAlbumArt, PlaybackService.getPlaceholderIndex());
				AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(this, song.getAlbum(), albumArtView, PlaybackService.getPlaceholderIndex());
				EventBus.getDefault().post(new NextSongEvent());
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 2) {
			if (data == null) {
				return;
			}
			try {
				Uri uri = data.getData();
				Log.e("Activity", "Pick from Gallery::>>> ");
				// The gallery URI is turned into a file path through the media store's DATA
				// column, and that path is stored as the album art.
				photoPath = getPathFromUri(uri);
				final Track song = PlaybackService.getCurrentSong();
				MusicUtils.setAlbumArt(this, Integer.parseInt(song.getAlbum()), photoPath);
				AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(this, song.getAlbum(), smallAlbumArt, PlaybackService.getPlaceholderIndex());
				AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(this, song.getAlbum(), albumArtView, PlaybackService.getPlaceholderIndex());
				EventBus.getDefault().post(new NextSongEvent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setAsRingtone() {
		MusicUtils.setAsRingtone(this, PlaybackService.getCurrentSong().getNumber());
	}

	private void shareSong() {
		Uri uri = Uri.fromFile(new File(PlaybackService.getCurrentSong().getArtist()));
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("audio/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Share Sound File"));
	}

	/**
	 * Back unwinds one layer at a time: an expanded or anchored panel first, then the overlay
	 * frame, then folder levels on the folder page, and only then the activity. Only the last
	 * branch tells the ad SDK before leaving; the folder branch leaves without it.
	 */
	@Override
	public void onBackPressed() {
		if (slidingPanel != null && (slidingPanel.getPanelState() == PanelState.EXPANDED
				|| slidingPanel.getPanelState() == PanelState.ANCHORED)) {
			slidingPanel.setPanelState(PanelState.COLLAPSED);
		} else if (fragmentShown) {
			collapseExtraPages();
		} else if (currentFragment instanceof FolderFragment) {
			FolderFragment folderFragment = (FolderFragment) currentFragment;
			if (!folderFragment.navigateUp())
				super.onBackPressed();
		} else {
			StartAppAd.onBackPressed(this);
			super.onBackPressed();
		}
	}

	private void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", text);
		clipboard.setPrimaryClip(clip);

	}

	/**
	 * Rebuilds the whole player from the service's current track: labels, art in three views, play
	 * icons, duration, favourite state, progress tick, seek listener and spinning art. A null
	 * track or one numbered -1 changes nothing, so the panel keeps height 0 until a playable track
	 * arrives.
	 */
	private void updatePlayerUi() {
		Track currentSong = PlaybackService.getCurrentSong();
		if (currentSong != null && currentSong.getNumber() != -1) {

			slidingPanel.setPanelHeight((int) getResources().getDimension(R.dimen.size_50));
			songNameText.setText(currentSong.getTitle());
			artistNameText.setText(currentSong.getGenre());

			AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(this, currentSong.getAlbum(), smallAlbumArt, PlaybackService.getPlaceholderIndex());
			AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(this, currentSong.getAlbum(), lyricAlbumArt, PlaybackService.getPlaceholderIndex());

			miniSongName.setText(currentSong.getTitle());
			miniArtistName.setText(currentSong.getGenre());
			AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(this, currentSong.getAlbum(), albumArtView, PlaybackService.getPlaceholderIndex());

			if (PlaybackService.isPlaying()) {
				playPauseButton.setImageResource(R.drawable.ic_play_pause_white);
				homePlayButton.setImageResource(R.drawable.ic_round_pause);
			} else {
				playPauseButton.setImageResource(R.drawable.ic_play_play_white);
				homePlayButton.setImageResource(R.drawable.play_home_blue);
			}

			// Set total Duration
			if (currentSong.getDuration() != 0) {
				progressSeekBar.setMax((int) currentSong.getDuration());
				durationText.setText(CommonUtils.formatDuration(currentSong.getDuration()));
			} else {
				progressSeekBar.setMax(PlaybackService.getDurationMs());
				durationText.setText(CommonUtils.formatDuration(PlaybackService.getDurationMs()));
			}
			// Set current favorite status
			if (PlaylistManager.getInstance().isFavorite(currentSong, this)) {
				favoriteButton.setImageResource(R.drawable.thumb_on);
			} else {
				favoriteButton.setImageResource(R.drawable.ic_favourite);
			}

			if (updateProgressRunnable != null)
				mHandler.removeCallbacks(updateProgressRunnable);

			// Each run posts the tick again one second later, even for a track numbered -1. The
			// repost sits inside the try, so an exception such as a null current track ends the
			// chain.
			updateProgressRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						if (PlaybackService.getCurrentSong().getNumber() != -1) {
							int position = PlaybackService.getPosition();
							progressSeekBar.setProgress(position);
							progressText.setText(CommonUtils.formatDuration(position));
						}
						mHandler.postDelayed(updateProgressRunnable, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			mHandler.postDelayed(updateProgressRunnable, 1000);

			// Only the end of a drag seeks, so the service is not sent a position on every move.
			// Progress uses the same unit as the max set above.
			progressSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
				@Override
				public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {

				}

				@Override
				public void onStartTracking(CircularSeekBar seekBar) {

				}

				@Override
				public void onStopTracking(CircularSeekBar seekBar) {
					PlaybackService.seekTo((int) seekBar.getProgress());
				}
			});
			if (currentSong.getDuration() != 0) {
				rotateAlbumArt((int) currentSong.getDuration());
			} else {
				rotateAlbumArt(PlaybackService.getDurationMs());
			}
		}
	}

	/**
	 * One turn every 12 s, counted in whole turns only. For example, 200000 ms gives 200000 /
	 * 12000 = 16 by integer division, so 5760 degrees over 200000 ms. A track shorter than 12 s
	 * gives 0 degrees and no visible spin.
	 */
	private void rotateAlbumArt(int durationInMS) {
		int degreesPerTurn = 360;

		int msPerTurn = 12000;
		float angleToRotate = ((durationInMS / msPerTurn) * degreesPerTurn);

		Log.i("mAngleToRotate", angleToRotate + " " + durationInMS / 1000);

		// The animator is built once, from the first duration seen. Each call, the first too,
		// pauses or resumes it to follow the play state, so its angle and duration stay those of
		// the first song.
		if (rotateAnimator == null) {
			rotateAnimator = ObjectAnimator.ofFloat(albumArtView, "rotation", 0, angleToRotate);
			rotateAnimator.setDuration(durationInMS);
			rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
			rotateAnimator.start();
			if (!PlaybackService.isPlaying()) {
				rotateAnimator.pause();
			}
		} else {
			if (PlaybackService.isPlaying()) {
				rotateAnimator.resume();
			} else {
				rotateAnimator.pause();
			}
		}
	}

	/**
	 * Uses a fixed message when no lyrics are stored; otherwise it cleans each line. The result is
	 * shown as HTML only when containsHtml finds a tag or entity in it.
	 */
	private void updateLyrics() {
		Track song = PlaybackService.getCurrentSong();
		if (song == null || song.getNumber() == -1)
			return;
		lyricText = MusicUtils.getLyrics(song);
		if (TextUtils.isEmpty(lyricText)) {
			lyricText = "This song has no lyric.";
		} else {
			// Strip the timeline tags from each lyric line
			String[] lines = lyricText.split("\n");
			// The pattern's second group is the text after one or more bracketed runs of digits,
			// dots, colons and brackets, as in [00:12.34]Hello leaving Hello. A line without such
			// a prefix is kept whole.
			PatternMatcher lyricLineRegex = new PatternMatcher("(\\[[0-9.:\\[\\]]*\\])+(.*)");
			lyricText = "";
			for (int i = 0; i < lines.length; i++) {
				final String line = lines[i];
				String[] groups = lyricLineRegex.matchGroups(line);
				if ((groups != null) && (groups.length >= 3)) {
					// Every kept line gets a newline, so the result always ends with one.
					lyricText += groups[2] + "\n";
				} else
					lyricText += line + "\n";
			}
		}
		if (containsHtml(lyricText)) {
			Spanned lyrics = Html.fromHtml(lyricText);
			lyricContentText.setText(lyrics);
		} else {
			lyricContentText.setText(lyricText);
		}
		AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(this, song.getAlbum(), lyricAlbumArt, PlaybackService.getPlaceholderIndex());
	}

	/**
	 * Reads the DATA column of the first row for the URI. If the query finds no row, getString
	 * throws, and the gallery branch of onActivityResult catches and prints it.
	 */
	public String getPathFromUri(Uri uri) {
		String path = "";

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		path = cursor.getString(columnIndex);
		return path;

	}

	/**
	 * Same refresh as onPlayStateChanged, since a new track changes every label and the art.
	 */
	@Override
	public void onPlayingMetaChanged() {
		Log.d(TAG, "onPlayingMetaChanged");
		updatePlayerUi();
		refreshPlaybackState();
	}

	private void refreshPlaybackState() {
		try {
			PlaybackService.getPlaceholderIndex();
		} catch (Exception e) {
		}
	}

	@Override
	public void onServiceReady() {
		super.onServiceReady();
		// rootLayout is still null if this arrives before initPager has run in onCreate; in that
		// case nothing is handled here.
		if (rootLayout == null) {
			return;
		}
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				handlePlaybackIntent(getIntent());
			}
		});
	}

	@Override
	public void onMediaStoreChanged() {
		Log.d(TAG, "onMediaStoreChanged");
		reloadMedia();
	}

	@Override
	public void onPlayStateChanged() {
		Log.d(TAG, "onPlayStateChanged");
		updatePlayerUi();
	}

	@Override
	public void onRepeatModeChanged() {
		Log.d(TAG, "onRepeatModeChanged");

	}

	@Override
	public void onShuffleModeChanged() {
		Log.d(TAG, "onShuffleModeChanged");

	}

	private void reloadMedia() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Receives intent contents and parameters
	private void handlePlaybackIntent(Intent intent) {

		if (intent == null) {
			Log.d(TAG, "handlePlaybackIntent : null intent");
			return;
		}

		Uri uri = intent.getData();
		String mimeType = intent.getType();
		boolean handled = false;

		if (uri != null) {
			Log.d(TAG, "handlePlaybackIntent: uri_path = " + uri.getPath());
		}
		else Log.d(TAG, "handlePlaybackIntent: uri_path = null");

		Log.d(TAG, "handlePlaybackIntent: mimeType = " + mimeType);
		Log.d(TAG, "handlePlaybackIntent: action = " + intent.getAction());

		if (intent.getAction() != null && intent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
			Log.d(TAG, "handlePlaybackIntent: type media play from search");
			handled = true;
		}

		if (uri != null && uri.toString().length() > 0){
			Log.d(TAG, "handlePlaybackIntent: type play file");
			PlaybackService.playFile(uri);
			PlaybackIntentHelper.play(this);
			handled = true;
		} else if (MediaStore.Audio.Playlists.CONTENT_TYPE.equals(mimeType)) {
			Log.d(TAG, "handlePlaybackIntent: type playlist");
			handled = true;
		} else if (MediaStore.Audio.Albums.CONTENT_TYPE.equals(mimeType)) {
			Log.d(TAG, "handlePlaybackIntent: type album");
			handled = true;
		} else if (MediaStore.Audio.Artists.CONTENT_TYPE.equals(mimeType)) {
			Log.d(TAG, "handlePlaybackIntent: type artist");
			handled = true;
		} else if (!handled && "com.ldt.musicr.on_click_notification".equals(intent.getAction())){
			PlaybackIntentHelper.play(this);
			handled = true;
		} else if (!handled) {
			Log.d(TAG, "handlePlaybackIntent: unhandled: " + intent.getAction());
		}
		if (handled) {
			// After this, getIntent returns an empty intent, so a later onServiceReady does not
			// play the same file again.
			setIntent(new Intent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress tick reposts itself for ever, holding this screen's views.
		if (updateProgressRunnable != null)
			mHandler.removeCallbacks(updateProgressRunnable);
	}

	/**
	 * Only code 1, the storage request, is acted on; code 2 from requestWriteSettings on older
	 * devices falls through. Storage comes first in the request array, so grantResults[0] is its
	 * answer, and the self-check confirms it. An empty result calls neither notify method.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (requestCode == 1) {
			if ((grantResults.length > 0) && (PackageManager.PERMISSION_GRANTED == grantResults[0])) {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					notifyPermissionGranted();
				} else {
					notifyPermissionDenied();
				}
			} else if (grantResults.length > 0) {
				notifyPermissionDenied();
			}
		}
	}

	@Override
	public void onMenuItemReselect(final int itemId, final int position, final boolean fromUser) {
		MiscUtils.log(TAG, Log.INFO, "onMenuItemReselect(" + itemId + ", " + position + ", " + fromUser + ")");
		if (fromUser) {
			switch (position) {
			case 0:
				currentFragment = playlistsFragment;
				playlistsFragment.scrollToTop();
				break;
			case 1:
				currentFragment = songsFragment;
				songsFragment.scrollToTop();
				break;
			case 2:
				currentFragment = artistsFragment;
				artistsFragment.scrollToTop();
				break;
			case 3:
				currentFragment = albumsFragment;
				albumsFragment.scrollToTop();
				break;
			case 4:
				currentFragment = foldersFragment;
				foldersFragment.scrollToTop();
				break;
			}
			collapseExtraPages();

		}
	}

	@Override
	public void onMenuItemSelect(final int itemId, final int position, final boolean fromUser) {
		MiscUtils.log(TAG, Log.INFO, "onMenuItemSelect(" + itemId + ", " + position + ", " + fromUser + ")");

		if (fromUser) {
			this.getBottomNavigation().getBadgeProvider().remove(itemId);
			if (null != this.getViewPager()) {
				this.getViewPager().setCurrentItem(position);
				collapseExtraPages();
				switch (position) {
				case 0:
					currentFragment = playlistsFragment;
					break;
				case 1:
					currentFragment = songsFragment;
					break;
				case 2:
					currentFragment = artistsFragment;
					break;
				case 3:
					currentFragment = albumsFragment;
					break;
				case 4:
					currentFragment = foldersFragment;
					break;
				}
			}
		}
	}

	/**
	 * Binds the layout pieces that everything else uses, then wires the pager, panel and player
	 * toolbar buttons. If the layout has no pager, all wiring is skipped and slidingPanel stays
	 * null.
	 */
	protected void initPager(final Bundle state) {
		rootLayout = (RelativeLayout) findViewById(R.id.mRootEverything);
		fragmentContainer = (FrameLayout) findViewById(R.id.frame_main);

		miniPlayerLayout = (RelativeLayout) findViewById(R.id.rl_mini_play);

		final ViewPager pager = this.getViewPager();
		if (null != pager) {
			// Five pages, matching the five cases in the navigation handlers.
			pager.setAdapter(new MainPagerAdapter(this, 5));
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(final int position, final float positionOffset,
						final int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(final int position) {

					// The bar is synced only when it disagrees with the pager, which happens on a
					// swipe; a tap has already moved it to this index.
					if (MainActivity.this.getBottomNavigation().getSelectedIndex() != position) {
						MainActivity.this.getBottomNavigation().setSelectedIndex(position, false);
						switch (position) {
						case 0:
							currentFragment = playlistsFragment;
							break;
						case 1:
							currentFragment = songsFragment;
							break;
						case 2:
							currentFragment = artistsFragment;
							break;
						case 3:
							currentFragment = albumsFragment;
							break;
						case 4:
							currentFragment = foldersFragment;
							break;
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(final int state) {

				}
			});

			this.getBottomNavigation().setOnMenuChangedListener(new BottomNavigation.OnMenuChangedListener() {
				@Override
				public void onMenuChanged(final BottomNavigation view) {
				}
			});

			slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slider_main);
			// Zero height keeps the mini player hidden until updatePlayerUi has a track to show.
			slidingPanel.setPanelHeight(0);
			slidingPanel.addPanelSlideListener(new PanelSlideListener() {
				@Override
				public void onPanelSlide(View panel, float slideOffset) {
				}

				@Override
				public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
					// The mini-player row shows when collapsed and hides when expanded; other
					// states leave it as it was.
					if (newState == PanelState.COLLAPSED) {
						miniPlayerLayout.setVisibility(View.VISIBLE);
					} else if (newState == PanelState.EXPANDED) {
						miniPlayerLayout.setVisibility(View.GONE);
					}
				}
			});

			backButton = (ImageView) findViewById(R.id.img_back);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slidingPanel.setPanelState(PanelState.COLLAPSED);
				}
			});

			equalizerButton = (ImageView) findViewById(R.id.ivEqualizer);
			equalizerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEqualizer();
				}
			});

			moreButton = (ImageView) findViewById(R.id.ivMore);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupMenu(v);
				}
			});
		}
	}

	/**
	 * Every menu choice acts on the current track, and each click is reported as consumed.
	 */
	private void showPopupMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.menu.popup_menu_main, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.mnuSleepTimer:
					showSleepTimer();
					break;
				case R.id.mnuAddToPlaylist:
					addCurrentToPlaylist();
					break;
				case R.id.mnuGoToAlbum:
					goToAlbum();
					break;
				case R.id.mnuGoToArtist:
					goToArtist();
					break;
				case R.id.mnuSetAsRingtone:
					setAsRingtone();
					break;
				case R.id.mnuShare:
					shareSong();
					break;
				}
				return true;
			}
		});

		popupMenu.show();
	}

	private void showSleepTimer() {
		new SleepTimerDialog().show(getSupportFragmentManager(), TAG);
	}

	/**
	 * Uses find, not matches, so one tag or entity anywhere is enough: "a &amp; b" gives true,
	 * while "a & b" gives false.
	 */
	public static boolean containsHtml(String data) {
		if (data == null)
			return false;
		return HTML_TAG_PATTERN.matcher(data).find();
	}

	/**
	 * Posted like the onServiceReady path. The new intent is passed directly because it is not
	 * stored with setIntent here, so getIntent still returns the earlier one.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent: ");
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				handlePlaybackIntent(intent);
			}
		});
	}

	/**
	 * Returns early when the right is already held. From Android 6 on, it opens the system
	 * write-settings screen for this package with request code 2; earlier versions use the normal
	 * permission dialog with the same code.
	 */
	public static void requestWriteSettings(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.System.canWrite(activity)) {
				return;
			}
		} else {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			intent.setData(Uri.parse("package:" + activity.getPackageName()));
			activity.startActivityForResult(intent, 2);
		} else {
			String[] permissions = new String[] { Manifest.permission.WRITE_SETTINGS };
			ActivityCompat.requestPermissions(activity, permissions, 2);
		}
	}

	/**
	 * The first tab is set as default only when there is no saved state.
	 */
	protected void setupBottomNavigation(final Bundle savedInstanceState) {
		if (null == savedInstanceState) {
			this.getBottomNavigation().setDefaultSelectedIndex(0);
		}
	}

	/**
	 * Told of the storage outcome before initViews runs, in both the granted and the denied case.
	 */
	public interface PermissionCallback {
		void onGranted();

		void onDenied();
	}
}
