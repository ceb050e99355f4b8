/*
 * Binds a list of tracks to a RecyclerView and places native ad rows at the first, last and middle
 * positions, depending on whether one, two or three ads are set. getItemViewType picks the row
 * kind from the adapter position, and toSongIndex turns the same position into an index in songs
 * or in nativeAds, so the two methods must agree on where ads sit. Each song row's more button
 * opens a popup menu. Its items act on the track at that index: queueing, playlists, ringtone, tag
 * editing, deletion, sharing, the lyrics page, or opening album and artist pages in the main
 * frame.
 */
package com.syvavan.musicplayer.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.dialogs.PlaylistDialog;
import com.syvavan.musicplayer.fragment.AlbumDetailFragment;
import com.syvavan.musicplayer.fragment.ArtistDetailFragment;
import com.syvavan.musicplayer.fragment.SongsFragment;
import com.syvavan.musicplayer.model.Artist;
import com.syvavan.musicplayer.model.Song;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.base.FragmentNavigator;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.MusicUtils;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import java.io.File;
import java.util.ArrayList;

public class SongAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public MainActivity activity;
    public ArrayList<Track> songs;
    /**
     * Created on first use and then reused, so later navigation swaps the same fragment back into
     * R.id.frame_main and hands it new data.
     */
    AlbumDetailFragment albumFragment;
    ArtistDetailFragment artistFragment;
    /**
     * Starts empty, so item count, view types and index mapping treat the list as ad-free until
     * setNativeAds supplies ads.
     */
    public ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public SongAdapter4(MainActivity activity, SongsFragment songsFragment, ArrayList<Track> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    /**
     * Builds an Artist from the track, taking its name from getGenre and its track count from
     * playedTime as text. On later calls the existing fragment is put back first and then given
     * the new artist through setArtist.
     */
    private void goToArtist(int position) {
        Track track = songs.get(position);
        Artist artist = new Artist();
        artist.setTrackCount(String.valueOf(track.playedTime));
        artist.setName(track.getGenre());

        activity.showFragmentContainer();
        if (artistFragment == null) {
            artistFragment = new ArtistDetailFragment(activity, artist, position);
            FragmentNavigator.getInstance().replaceFragment(activity.getSupportFragmentManager(), R.id.frame_main, artistFragment);
        } else {

            FragmentNavigator.getInstance().replaceFragment(activity.getSupportFragmentManager(), R.id.frame_main, artistFragment);
            artistFragment.setArtist(artist, position);
        }
    }

    /**
     * Works like goToArtist, but builds a Song that carries the track's album and, as its title,
     * the folder name, and it reuses one AlbumDetailFragment through updateAlbum.
     */
    private void goToAlbum(int position) {
        Track track = songs.get(position);
        Song song = new Song();
        song.setAlbum(track.getAlbum());
        song.setTitle(track.getFolderName());

        activity.showFragmentContainer();
        if (albumFragment == null) {
            albumFragment = new AlbumDetailFragment(activity, song, position);
            FragmentNavigator.getInstance().replaceFragment(activity.getSupportFragmentManager(), R.id.frame_main, albumFragment);
        } else {
            FragmentNavigator.getInstance().replaceFragment(activity.getSupportFragmentManager(), R.id.frame_main, albumFragment);
            albumFragment.updateAlbum(song, position);
        }
    }

    private void setAsRingtone(int position) {
        // Passes the track's getNumber value to MusicUtils.
        MusicUtils.setAsRingtone(activity, songs.get(position).getNumber());
    }

    private void editTags(int position) {
        Track song = songs.get(position);
        MusicUtils.editTags(song, activity);
    }

    public void deleteSong(final int position) {
        // Hands MusicUtils the whole list together with the track at position.
        MusicUtils.deleteSong(songs, songs.get(position), activity);
    }

    private void addToQueue(int position) {
        PlaybackService.addToQueue(songs.get(position));
    }

    private void share(int position) {
        final Uri soundUri = Uri.fromFile(new File(songs.get(position).getArtist()));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
        activity.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
    }

    public void playNext(int position) {
        PlaybackService.playNext(songs.get(position));
        // Rebinds every row once the track has been passed to PlaybackService.playNext.
        notifyDataSetChanged();
    }

    public void addToPlaylist(int position) {
        // The dialog takes a list, so the one track is wrapped in it.
        ArrayList<Track> songsToAdd = new ArrayList<>();
        songsToAdd.add(this.songs.get(position));
        PlaylistDialog.newInstance(songsToAdd).show(activity.getSupportFragmentManager(), "ADD_TO_PLAYLIST");
    }

    /**
     * Anchors a popup of song actions to the row's more button; the listener captures position, so
     * each action targets the track at that index when the item is tapped.
     */
    public void showSongMenu(ImageView imageView, final int position) {
        PopupMenu popupMenu = new PopupMenu(activity, imageView);

        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_song, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.mnuAddToPlaylist:
                        addToPlaylist(position);
                        break;
                    case R.id.mnuGoToAlbum:
                        goToAlbum(position);
                        break;
                    case R.id.mnuGoToArtist:
                        goToArtist(position);
                        break;
                    case R.id.mnuSetAsRingtone:
                        setAsRingtone(position);
                        break;
                    case R.id.mnuEditTags:
                        editTags(position);
                        break;
                    case R.id.mnuDelete:
                        deleteSong(position);
                        break;
                    case R.id.mnuAddToQueue:
                        addToQueue(position);
                        break;
                    case R.id.mnuPlayNext:
                        playNext(position);
                        break;
                    case R.id.mnuShare:
                        share(position);
                        break;
                    case R.id.mnuPlayWithScrollingLyric:
                        activity.showLyricsPlayerPage(SongAdapter4.this.songs.get(position));
                        break;
                    default:
                        break;
                }
                // Reports every click as handled, including ids with no case.
                return true;
            }
        });
        popupMenu.show();
    }

    // Maps an adapter position to an index in songs, or in nativeAds for ad rows.
    public int toSongIndex(int index) {
        int lastAdIndex = 0;
        // Without ads, positions map straight to songs, and an index past the end is clamped; for
        // example, 10 songs and index 12 give 9.
        if (nativeAds.size() == 0) {
            return index >= songs.size() ? songs.size() - 1 : index;
        }
        lastAdIndex = nativeAds.size() - 1;
        // With two or three ads, total is the last adapter position: with 10 songs and 3 ads it is
        // 12, and total / 2 is 6.
        int total = songs.size() + lastAdIndex;
        // Position 0 is the first ad whenever any ads are set, so it maps to nativeAds index 0.
        if (index == 0) {
            return 0;
        } else if (index == total && nativeAds.size() >= 2) {
            return lastAdIndex;
        } else if (index == total / 2 && nativeAds.size() == 3) {
            return lastAdIndex / 2;
        }
        // One ad shifts every song down by one row, so position 1 is song 0.
        if (nativeAds.size() == 1) {
            return index - 1;
        }
        // With two ads only the first precedes the songs, so the shift is still one; the last
        // position was already handled above.
        if (nativeAds.size() == 2) {
            return index - 1;
        }
        // With three ads, songs before the middle ad shift by one and songs after it shift by two.
        // With 10 songs, positions 1 to 5 give songs 0 to 4, and positions 7 to 11 give songs 5 to
        // 9.
        if (nativeAds.size() == 3) {
            if (index < total / 2) {
                return index - 1;
            }
            return index - 2;
        }
        return index;

    }

    /**
     * Replaces the ad list and rebinds everything, because item count, row types and index mapping
     * all depend on the ad count.
     */
    public void setNativeAds(ArrayList<NativeAdDetails> nativeAds) {
        this.nativeAds = nativeAds;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // View type 0 gets the song layout; any other type gets the ad row layout.
        if (viewType == 0)
            return new SongViewHolder(inflater.inflate(R.layout.item_songs, parent, false));
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ad_row, parent, false);
        return new NativeAdViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Every ad adds one row on top of the songs.
        return songs.size() + nativeAds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both row kinds go through toSongIndex: for a song row it yields an index in songs, and
        // for an ad row an index in nativeAds.
        if (holder.getItemViewType() == 0)
            ((SongBaseHolder) holder).bind(songs.get(toSongIndex(position)), toSongIndex(position));
        else ((NativeAdViewHolder) holder).bindAd(nativeAds.get(toSongIndex(position)));
    }

    // 1 marks an ad row: first, last and middle positions depending on the ad count.
    @Override
    public int getItemViewType(int position) {
        int last = nativeAds.size() + songs.size() - 1;
        // With 3 ads and 10 songs, last is 12, so rows 0, 6 and 12 are ads, which matches
        // toSongIndex.
        if (nativeAds.size() == 3 && (position == 0 || position == last || position == last / 2))
            return 1;
        if (nativeAds.size() == 1 && position == 0)
            return 1;
        if (nativeAds.size() == 2 && (position == 0 || position == last))
            return 1;
        return 0;

    }

    class SongViewHolder extends SongBaseHolder {
        ImageView albumArt;
        TextView title;
        TextView artist;
        TextView duration;
        ImageView moreButton;

        SongViewHolder(View view) {
            super(view);
            albumArt = (ImageView) view.findViewById(R.id.ivAlbumArt);
            title = (TextView) view.findViewById(R.id.tvTitle);
            artist = (TextView) view.findViewById(R.id.tvArtist);
            duration = (TextView) view.findViewById(R.id.tvSongDuration);
            moreButton = (ImageView) view.findViewById(R.id.ivMore);
        }

        @Override
        public void bind(final Track song, final int position) {
            // The index passed in has already been mapped through toSongIndex by onBindViewHolder;
            // the same index also picks the cycled album art placeholder.
            Track songData = songs.get(position);
            title.setText(songData.getTitle());
            artist.setText(songData.getGenre());
            // The duration text is formatted from getLastModified.
            duration.setText(CommonUtils.formatDuration(songData.getLastModified()));

            // Highlights the track that PlaybackService reports as current, compared by equals.
            // Other rows get the normal colors, so a recycled view does not keep an old highlight.
            if (PlaybackService.getCurrentSong().equals(songData)) {
                title.setTextColor(activity.getResources().getColor(R.color.colorPlaySongTitle));
                artist.setTextColor(activity.getResources().getColor(R.color.colorPlaySongSubTutle));
                duration.setTextColor(activity.getResources().getColor(R.color.colorPlaySongSubTutle));
            } else {
                title.setTextColor(activity.getResources().getColor(R.color.colorTitle));
                artist.setTextColor(activity.getResources().getColor(R.color.colorSubTitle));
                duration.setTextColor(activity.getResources().getColor(R.color.colorSubTitle));
            }
            AlbumArtLoader.loadAlbumArtOrCycledPlaceholder(activity, songData.getAlbum(), albumArt, position);

            // A new listener is set on each bind, so a recycled button opens the menu for this
            // row's index.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSongMenu(moreButton, position);
                }
            });
        }
    }

    private class NativeAdViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView adTitle,
                adDescription;

        private LinearLayout container;

        private NativeAdViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.llMain);
            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            adTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            adDescription = (TextView) itemView.findViewById(R.id.tvDescription);
        }

        /**
         * Fills the icon, title and description from the ad, then registers the row container with
         * the ad object for interaction.
         */
        private void bindAd(NativeAdDetails ad) {
            icon.setImageBitmap(ad.getImageBitmap());
            adTitle.setText(ad.getTitle());
            adDescription.setText(ad.getDescription());
            ad.registerViewForInteraction(container);
        }
    }
}
