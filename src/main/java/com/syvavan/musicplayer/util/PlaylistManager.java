package com.syvavan.musicplayer.util;

import android.content.Context;

import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.base.FragmentNavigator;
import com.syvavan.musicplayer.model.Playlist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.service.PlaybackService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps one shared set of user playlists in a static list; the built-in Recently, Most Played and
 * Favorite playlists are stored under their own preference keys instead.
 */
public class PlaylistManager {
    private static PlaylistManager instance;
    /**
     * Public and static, so any caller can replace or mutate it; stays null until getPlaylists,
     * loadPlaylists or another path creates it.
     */
    public static ArrayList<Playlist> playlists;

    public static PlaylistManager getInstance() {
        if (PlaylistManager.instance == null) {
            PlaylistManager.instance = new PlaylistManager();
        }
        return PlaylistManager.instance;
    }

    public List<Playlist> getPlaylists() {
        if (PlaylistManager.playlists == null) {
            PlaylistManager.playlists = new ArrayList<Playlist>();
        }
        return PlaylistManager.playlists;
    }

    /**
     * Returns the stored playlist, or creates, persists and returns an empty one on first use so
     * callers never get null.
     */
    public Playlist getRecentlyPlayed(final Context context) {
        if (PrefsStore.get(context.getResources().getString(R.string.key_recently_playlist), context.getApplicationContext()) != null) {
            return (Playlist)PrefsStore.get(context.getResources().getString(R.string.key_recently_playlist), context.getApplicationContext());
        }
        final Playlist playlist = new Playlist();
        playlist.setName("Recently");
        playlist.uuid = UUID.randomUUID();
        PrefsStore.put(context.getString(R.string.key_recently_playlist), context.getApplicationContext(), playlist);
        return playlist;
    }

    public void loadPlaylists(final Context context) {
        if (PlaylistManager.playlists == null) {
            PlaylistManager.playlists = new ArrayList<Playlist>();
        }
        PlaylistManager.playlists.clear();
        // The index holds only UUIDs; each playlist body is stored separately under
        // "playlist_<uuid>".
        final UUID[] array = (UUID[])PrefsStore.get(context.getApplicationContext().getString(R.string.key_playlists), context.getApplicationContext());
        if (array != null) {
            for (int length = array.length, i = 0; i < length; ++i) {
                final String format = String.format("playlist_%s", array[i].toString());
                // A body that fails to load is skipped so one bad entry does not stop the others
                // from loading.
                try {
                    final Playlist playlist = (Playlist)PrefsStore.get(format, context.getApplicationContext());
                    if (playlist != null) {
                        PlaylistManager.playlists.add(playlist);
                    }
                } catch (Exception ex) {
                    PrefsStore.remove(format, context.getApplicationContext());
                }
            }
        }
    }

    public void updateRecentAndMostPlayed(final Context context) {
        final Track currentTrack = PlaybackService.getCurrentSong();
        this.addToRecentlyPlayed(currentTrack, context);
        this.incrementPlayCount(currentTrack, context);
    }

    /**
     * Returns false only when an equal track is already present; a failed clone still reports true
     * without adding anything.
     */
    public boolean addSongToPlaylist(final Track track, final Playlist playlist, final Context context) {
        Track track2;
        try {
            // A clone is stored so the playlist entry does not share state with the caller's
            // track.
            track2 = (Track)track.clone();
            // Each copy gets a fresh random lyrics path before the duplicate check, so the check
            // runs against the copy.
            track2.setLyricsPath(UUID.randomUUID().toString());
            for (int i = 0; i < playlist.getTracks().size(); ++i) {
                if (playlist.getTracks().get(i).matchesTrack(track2, true)) {
                    return false;
                }
            }
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return true;
        }
        playlist.getTracks().add(track2);
        this.savePlaylist(playlist, context);
        return true;
    }

    /**
     * Always returns true; per-track duplicates are silently skipped and any exception stops the
     * loop partway.
     */
    public boolean addSongsToPlaylist(final ArrayList<Track> list, final Playlist playlist, final Context context) {
        try {
            for (int i = 0; i < list.size(); ++i) {
                this.addSongToPlaylist(list.get(i), playlist, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public void removeSongFromPlaylist(final Track track, final Playlist playlist, final Context context) {
        // Walks backwards so removing an element does not shift indexes not yet visited; every
        // match is removed.
        for (int i = playlist.getTracks().size(); --i > -1; ) {
            if (playlist.getTracks().get(i).matchesTrack(track, false)) {
                playlist.getTracks().remove(i);
            }
        }
        // A built-in playlist's page removes from it too: it is kept under its own key.
        for (final int id : new int[] { R.string.key_recently_playlist, R.string.key_most_played_playlist, R.string.key_favorite_playlist }) {
            final Playlist stored = (Playlist)PrefsStore.get(context.getString(id), context.getApplicationContext());
            if (stored != null && playlist.uuid.equals(stored.uuid)) {
                PrefsStore.put(context.getString(id), context.getApplicationContext(), playlist);
                return;
            }
        }
        this.savePlaylist(playlist, context);
    }

    public void removeFromFavorites(final Track track, final Context context) {
        final Playlist favorites = this.getFavorites(context);
        for (int i = favorites.getTracks().size(); --i > -1; ) {
            if (favorites.getTracks().get(i).matchesTrack(track, false)) {
                favorites.getTracks().remove(i);
            }
        }
        PrefsStore.put(context.getString(R.string.key_favorite_playlist), context.getApplicationContext(), favorites);
    }

    /**
     * Moves the track to the front, keeping at most one copy; if it is already first nothing is
     * rewritten.
     */
    public void addToRecentlyPlayed(final Track track, final Context context) {
        final Playlist recentlyPlayed = this.getRecentlyPlayed(context);
        int i = 0;
        while (i < recentlyPlayed.getTracks().size()) {
            if (recentlyPlayed.getTracks().get(i).matchesTrack(track, false)) {
                if (i == 0) {
                    return;
                }
                recentlyPlayed.getTracks().remove(i);
                break;
            }
            else {
                ++i;
            }
        }
        recentlyPlayed.addTrackToFront(track);
        PrefsStore.put(context.getString(R.string.key_recently_playlist), context.getApplicationContext(), recentlyPlayed);
    }

    public Playlist getMostPlayed(final Context context) {
        if (PrefsStore.get(context.getResources().getString(R.string.key_most_played_playlist), context.getApplicationContext()) != null) {
            return (Playlist)PrefsStore.get(context.getResources().getString(R.string.key_most_played_playlist), context.getApplicationContext());
        }
        final Playlist playlist = new Playlist();
        playlist.setName("Most Played");
        playlist.uuid = UUID.randomUUID();
        PrefsStore.put(context.getString(R.string.key_most_played_playlist), context.getApplicationContext(), playlist);
        return playlist;
    }

    public boolean isFavorite(final Track track, final Context context) {
        final Playlist favorites = this.getFavorites(context);
        for (int i = 0; i < favorites.getTracks().size(); ++i) {
            if (favorites.getTracks().get(i).matchesTrack(track, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An existing entry has its own count bumped; a new track has the caller's object incremented
     * and appended, so its count starts at one more than the passed value.
     */
    public void incrementPlayCount(final Track track, final Context context) {
        final Playlist mostPlayed = this.getMostPlayed(context);
        int i = 0;
        Track trackById = track;
        while (i < mostPlayed.getTracks().size()) {
            if (mostPlayed.getTracks().get(i).matchesTrack(track, false)) {
                trackById = mostPlayed.getTracks().get(i);
                break;
            }
            ++i;
        }
        ++trackById.playCount;
        // i equals the size only when the loop found no match.
        if (i == mostPlayed.getTracks().size()) {
            mostPlayed.addTrack(trackById);
        }
        PrefsStore.put(context.getString(R.string.key_most_played_playlist), context.getApplicationContext(), mostPlayed);
    }

    public void savePlaylist(final Playlist playlist, final Context context) {
        PrefsStore.put(String.format("playlist_%s", playlist.uuid.toString()), context.getApplicationContext(), playlist);
    }

    /**
     * n indexes the static list, so it must be in range or get throws; the remaining playlists'
     * UUIDs are then rewritten as the new index.
     */
    public void deletePlaylist(final int n, final Context context) {
        PrefsStore.remove(String.format("playlist_%s", (playlists.get(n)).uuid.toString()), context.getApplicationContext());

        playlists.remove(n);
        UUID[] array = new UUID[playlists.size()];
        int n2 = 0;
        for (final Playlist playlist : playlists) {
            // Any playlist missing a UUID gets one here so the index never holds null.
            if (playlist.uuid == null) {
                playlist.uuid = UUID.randomUUID();
            }
            array[n2] = playlist.uuid;
            ++n2;
        }
        PrefsStore.put(context.getString(R.string.key_playlists), context.getApplicationContext(), array);
    }

    /**
     * Writes the index before the body so the new playlist is listed even if its body is saved
     * later.
     */
    private void savePlaylistIndex(final Playlist playlist, final Context context) {
        final UUID[] array = new UUID[PlaylistManager.playlists.size()];
        int n = 0;
        for (final Playlist playlist2 : PlaylistManager.playlists) {
            if (playlist2.uuid == null) {
                playlist2.uuid = UUID.randomUUID();
            }
            array[n] = playlist2.uuid;
            ++n;
        }
        PrefsStore.put(context.getString(R.string.key_playlists), context.getApplicationContext(), array);
        this.savePlaylist(playlist, context);
    }

    /**
     * User names match case-sensitively; reserved names match case-insensitively, e.g. "most
     * played" is taken.
     */
    public boolean playlistNameExists(String s) {
        for (int i = 0; i < this.getPlaylists().size(); ++i) {
            if (this.getPlaylists().get(i).getName().equals(s)) {
                return true;
            }
        }
        s = s.toLowerCase();
        return s.equals("Recently Added".toLowerCase()) || s.equals("Most Played".toLowerCase()) || s.equals("Favourite".toLowerCase());
    }

    public Playlist createPlaylist(final String s, final List<Track> list, final Context context) {
        final Playlist uuid = new Playlist();
        uuid.setName(s);
        if (list != null && list.size() != 0) {
            uuid.getTracks().addAll(list);
        }
        // Assumes the static list already exists; calling this before getPlaylists or
        // loadPlaylists throws.
        PlaylistManager.playlists.add(uuid);
        this.savePlaylistIndex(uuid, context);
        FragmentNavigator.getInstance().showMessage(context, context.getString(R.string.add_song_success));
        return uuid;
    }

    public Playlist findPlaylistByName(final String s) {
        final List<Playlist> playlists = getInstance().getPlaylists();
        for (int i = 0; i < playlists.size(); ++i) {
            final Playlist playlist = playlists.get(i);
            if (playlist.getName().equals(s)) {
                return playlist;
            }
        }
        return null;
    }

    public Playlist getFavorites(final Context context) {
        if (PrefsStore.get(context.getResources().getString(R.string.key_favorite_playlist), context.getApplicationContext()) != null) {
            return (Playlist)PrefsStore.get(context.getResources().getString(R.string.key_favorite_playlist), context.getApplicationContext());
        }
        final Playlist playlist = new Playlist();
        playlist.setName("Favorite");
        playlist.uuid = UUID.randomUUID();
        PrefsStore.put(context.getString(R.string.key_favorite_playlist), context.getApplicationContext(), playlist);
        return playlist;
    }

    public void addToFavorites(final Track track, final Context context) {
        final Playlist favorites = this.getFavorites(context);
        for (int i = 0; i < favorites.getTracks().size(); ++i) {
            if (favorites.getTracks().get(i).matchesTrack(track, false)) {
                return;
            }
        }
        favorites.addTrack(track);
        PrefsStore.put(context.getString(R.string.key_favorite_playlist), context.getApplicationContext(), favorites);
    }
}
