/*
 * Keeps SongAdapter2's song rows and gives them a menu made of every item of the artist-detail
 * song menu plus one more, which removes the track from the Playlist given at construction. Each
 * menu item is sent by its id to an inherited action. Removal drops the track from the stored
 * playlist through PlaylistManager, then from the shown songs list, and then rebinds all rows.
 */
package com.syvavan.musicplayer.adapter;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.model.Playlist;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.util.PlaylistManager;

import java.util.ArrayList;

/**
 * The rows of one playlist: SongAdapter2's rows and song menu, plus removing a track from the
 * playlist.
 */
public class SongAdapter3 extends SongAdapter2 {
    // Menu item added in code after the song menu; any value outside the R.id range will do.
    private static final int MENU_REMOVE_FROM_PLAYLIST = 1;

    /**
     * The playlist that Remove from playlist edits; songs holds the tracks shown for it.
     */
    public Playlist playlist;

    public SongAdapter3(MainActivity activity, Playlist playlist, ArrayList<Track> songs) {
        super(activity, songs);
        this.playlist = playlist;
    }

    @Override
    public void showPopupMenu(ImageView button, final int position) {
        PopupMenu popupMenu = new PopupMenu(activity, button);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_artist_detail, popupMenu.getMenu());
        // Appended after the inflated items, with the id that the MENU_REMOVE_FROM_PLAYLIST case
        // below matches.
        popupMenu.getMenu().add(Menu.NONE, MENU_REMOVE_FROM_PLAYLIST, Menu.NONE, "Remove from playlist");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.mnuPlayWithScrollingLyric:
                        activity.showLyricsPlayerPage(songs.get(position));
                        break;
                    case R.id.mnuPlayNext:
                        playNext(position);
                        break;
                    case R.id.mnuAddToQueue:
                        addToQueue(position);
                        break;
                    case R.id.mnuAddToPlaylist:
                        addToPlaylist(position);
                        break;
                    case R.id.mnuShare:
                        share(position);
                        break;
                    case R.id.mnuSetAsRingtone:
                        setAsRingtone(position);
                        break;
                    case R.id.mnuEditTags:
                        editTags(position);
                        break;
                    case R.id.mnuDelete:
                        delete(position);
                        // Rebinds the rows afterwards, as removeFromPlaylist does, so the
                        // positions bound into each row's listeners match the list.
                        notifyDataSetChanged();
                        break;
                    case MENU_REMOVE_FROM_PLAYLIST:
                        removeFromPlaylist(position);
                        break;
                }
                // Reports the click as handled for every item, including ids with no case.
                return true;
            }
        });
        popupMenu.show();
    }

    public void removeFromPlaylist(int position) {
        // The track is read before songs.remove, because removing first would hand the manager the
        // following track. For example, removing row 2 of 5 passes songs.get(2), and then the old
        // row 3 becomes row 2.
        PlaylistManager.getInstance().removeSongFromPlaylist(songs.get(position), playlist, activity);
        songs.remove(position);
        notifyDataSetChanged();
    }
}
