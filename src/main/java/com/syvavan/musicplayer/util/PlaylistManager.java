/*
 * Keeps the user's playlists and three built-in lists (recently played, most played, favourites)
 * and persists them through PrefsStore. User playlists live in the static playlists list; each is
 * stored under a key of the form playlist_<uuid>, and their UUIDs, in order, are stored as an
 * array under the key_playlists resource key, which loadPlaylists reads back to rebuild the list.
 * Each built-in list is stored whole under its own resource key and made empty with a fresh UUID
 * the first time it is asked for. Each method that changes a playlist writes it back to PrefsStore
 * at once. createPlaylist adds to the static list directly, so getPlaylists or loadPlaylists must
 * have created it first.
 */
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

public class PlaylistManager {
    /**
     * Created lazily by getInstance; the playlist list is static, so it is shared however the
     * class is reached.
     */
    private static PlaylistManager instance;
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

    public Playlist getRecentlyPlayed(final Context context) {
        // Returns whatever PrefsStore holds under this key; only on a miss is a new list made and
        // stored, so later calls find the same UUID.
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
        // The UUID array gives the order of the user playlists; null means none have been saved
        // yet, which leaves the list empty.
        final UUID[] uuids = (UUID[])PrefsStore.get(context.getApplicationContext().getString(R.string.key_playlists), context.getApplicationContext());
        if (uuids != null) {
            for (int length = uuids.length, i = 0; i < length; ++i) {
                final String key = String.format("playlist_%s", uuids[i].toString());
                try {
                    final Playlist playlist = (Playlist)PrefsStore.get(key, context.getApplicationContext());
                    // A missing entry is skipped, but its UUID stays in the stored index.
                    if (playlist != null) {
                        PlaylistManager.playlists.add(playlist);
                    }
                } catch (Exception ex) {
                    // An entry that fails to load, e.g. one whose stored value is not a Playlist,
                    // is deleted from the store so later loads do not meet it.
                    PrefsStore.remove(key, context.getApplicationContext());
                }
            }
        }
    }

    public void updateRecentAndMostPlayed(final Context context) {
        // Both built-in lists are updated for the track PlaybackService reports as current, the
        // recent list first.
        final Track currentTrack = PlaybackService.getCurrentSong();
        this.addToRecentlyPlayed(currentTrack, context);
        this.incrementPlayCount(currentTrack, context);
    }

    public boolean addSongToPlaylist(final Track track, final Playlist playlist, final Context context) {
        Track copy;
        try {
            // The clone, not the caller's track, is what gets checked and stored; it is given a
            // random UUID string as its lyrics path before the duplicate check.
            copy = (Track)track.clone();
            copy.setLyricsPath(UUID.randomUUID().toString());
            for (int i = 0; i < playlist.getTracks().size(); ++i) {
                if (playlist.getTracks().get(i).matchesTrack(copy, true)) {
                    // false signals a duplicate, and nothing is added or saved.
                    return false;
                }
            }
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return true;
        }
        playlist.getTracks().add(copy);
        // The whole playlist is saved again under its playlist_<uuid> key after each single add.
        this.savePlaylist(playlist, context);
        return true;
    }

    public boolean addSongsToPlaylist(final ArrayList<Track> list, final Playlist playlist, final Context context) {
        try {
            // Each track goes through addSongToPlaylist, so duplicates are skipped silently and
            // the playlist is saved once per added track; per-track results do not change the
            // returned true.
            for (int i = 0; i < list.size(); ++i) {
                this.addSongToPlaylist(list.get(i), playlist, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public void removeSongFromPlaylist(final Track track, final Playlist playlist, final Context context) {
        // Walking from the end means a removal never shifts an index still to be visited, so every
        // matching entry is removed.
        for (int i = playlist.getTracks().size(); --i > -1; ) {
            if (playlist.getTracks().get(i).matchesTrack(track, false)) {
                playlist.getTracks().remove(i);
            }
        }
        // A built-in playlist's page removes from it too: it is kept under its own key.
        for (final int id : new int[] { R.string.key_recently_playlist, R.string.key_most_played_playlist, R.string.key_favorite_playlist }) {
            final Playlist stored = (Playlist)PrefsStore.get(context.getString(id), context.getApplicationContext());
            // Built-in lists are recognised by UUID, not by name, so playlist.uuid must be
            // non-null here.
            if (stored != null && playlist.uuid.equals(stored.uuid)) {
                PrefsStore.put(context.getString(id), context.getApplicationContext(), playlist);
                return;
            }
        }
        // Reached only for a playlist that is none of the three built-ins.
        this.savePlaylist(playlist, context);
    }

    public void removeFromFavorites(final Track track, final Context context) {
        final Playlist favorites = this.getFavorites(context);
        // The backward walk removes every match, and the list is stored even when nothing matched.
        for (int i = favorites.getTracks().size(); --i > -1; ) {
            if (favorites.getTracks().get(i).matchesTrack(track, false)) {
                favorites.getTracks().remove(i);
            }
        }
        PrefsStore.put(context.getString(R.string.key_favorite_playlist), context.getApplicationContext(), favorites);
    }

    public void addToRecentlyPlayed(final Track track, final Context context) {
        final Playlist recentlyPlayed = this.getRecentlyPlayed(context);
        int i = 0;
        // Moves the track to the front: e.g. [A, B, C] with C played becomes [C, A, B], while A
        // played leaves the list untouched since it is already first. Only the first match is
        // removed.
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
        // A track not yet in the list is simply added at the front.
        recentlyPlayed.addTrackToFront(track);
        PrefsStore.put(context.getString(R.string.key_recently_playlist), context.getApplicationContext(), recentlyPlayed);
    }

    /**
     * Same lazy pattern as getRecentlyPlayed, under the most-played key and the name Most Played.
     */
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

    public void incrementPlayCount(final Track track, final Context context) {
        final Playlist mostPlayed = this.getMostPlayed(context);
        int i = 0;
        // entry starts as the passed track and becomes the stored entry when one matches, so the
        // count is raised on the list's own entry when there is one.
        Track entry = track;
        while (i < mostPlayed.getTracks().size()) {
            if (mostPlayed.getTracks().get(i).matchesTrack(track, false)) {
                entry = mostPlayed.getTracks().get(i);
                break;
            }
            ++i;
        }
        ++entry.playCount;
        // i reaches the size only when no entry matched; then the passed track, its count raised
        // e.g. from 0 to 1, is appended.
        if (i == mostPlayed.getTracks().size()) {
            mostPlayed.addTrack(entry);
        }
        PrefsStore.put(context.getString(R.string.key_most_played_playlist), context.getApplicationContext(), mostPlayed);
    }

    public void savePlaylist(final Playlist playlist, final Context context) {
        // This key format must match the one loadPlaylists and deletePlaylist build.
        PrefsStore.put(String.format("playlist_%s", playlist.uuid.toString()), context.getApplicationContext(), playlist);
    }

    /**
     * index is a position in the static list, so it must be in range or get throws; the remaining
     * playlists' UUIDs are then rewritten as the new index.
     */
    public void deletePlaylist(final int index, final Context context) {
        PrefsStore.remove(String.format("playlist_%s", (playlists.get(index)).uuid.toString()), context.getApplicationContext());

        playlists.remove(index);
        UUID[] uuids = new UUID[playlists.size()];
        int i = 0;
        for (final Playlist playlist : playlists) {
            // A playlist without a UUID gets one here, so the stored index never holds null.
            if (playlist.uuid == null) {
                playlist.uuid = UUID.randomUUID();
            }
            uuids[i] = playlist.uuid;
            ++i;
        }
        PrefsStore.put(context.getString(R.string.key_playlists), context.getApplicationContext(), uuids);
    }

    /**
     * Writes the full UUID index for the current list, then the given playlist under its own key;
     * for a new playlist this is where it first gets its UUID, which savePlaylist needs to build
     * the key.
     */
    private void savePlaylistIndex(final Playlist playlist, final Context context) {
        final UUID[] uuids = new UUID[PlaylistManager.playlists.size()];
        int i = 0;
        for (final Playlist other : PlaylistManager.playlists) {
            if (other.uuid == null) {
                other.uuid = UUID.randomUUID();
            }
            uuids[i] = other.uuid;
            ++i;
        }
        PrefsStore.put(context.getString(R.string.key_playlists), context.getApplicationContext(), uuids);
        this.savePlaylist(playlist, context);
    }

    /**
     * User playlist names match case-sensitively, while the reserved names are compared in lower
     * case, so "most played" or "FAVOURITE" also count as taken.
     */
    public boolean playlistNameExists(String name) {
        for (int i = 0; i < this.getPlaylists().size(); ++i) {
            if (this.getPlaylists().get(i).getName().equals(name)) {
                return true;
            }
        }
        name = name.toLowerCase();
        return name.equals("Recently Added".toLowerCase()) || name.equals("Most Played".toLowerCase()) || name.equals("Favourite".toLowerCase());
    }

    public Playlist createPlaylist(final String name, final List<Track> tracks, final Context context) {
        final Playlist playlist = new Playlist();
        playlist.setName(name);
        // Tracks are added as given, without the cloning or duplicate check of addSongToPlaylist.
        if (tracks != null && tracks.size() != 0) {
            playlist.getTracks().addAll(tracks);
        }
        PlaylistManager.playlists.add(playlist);
        this.savePlaylistIndex(playlist, context);
        // Shows a success message through FragmentNavigator once the playlist is stored.
        FragmentNavigator.getInstance().showMessage(context, context.getString(R.string.add_song_success));
        return playlist;
    }

    public Playlist findPlaylistByName(final String name) {
        final List<Playlist> playlists = getInstance().getPlaylists();
        // Exact, case-sensitive comparison; the first playlist with the name wins, and null is
        // returned when none match.
        for (int i = 0; i < playlists.size(); ++i) {
            final Playlist playlist = playlists.get(i);
            if (playlist.getName().equals(name)) {
                return playlist;
            }
        }
        return null;
    }

    /**
     * Same lazy pattern as getRecentlyPlayed, under the favourite key and the name Favorite.
     */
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
        // A track that already matches an entry is not added again, so the favourites hold no two
        // entries that matchesTrack pairs.
        for (int i = 0; i < favorites.getTracks().size(); ++i) {
            if (favorites.getTracks().get(i).matchesTrack(track, false)) {
                return;
            }
        }
        favorites.addTrack(track);
        PrefsStore.put(context.getString(R.string.key_favorite_playlist), context.getApplicationContext(), favorites);
    }
}
