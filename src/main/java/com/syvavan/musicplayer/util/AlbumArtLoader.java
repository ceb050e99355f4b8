package com.syvavan.musicplayer.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.syvavan.musicplayer.R;

public class AlbumArtLoader
{
    /**
     * placeholderIndex picks one of six placeholders when no art path is found; e.g.
     * placeholderIndex=7 gives 7%6+1 = 2.
     */
    public static void loadAlbumArtOrCycledPlaceholder(final Context context, String artPath, final ImageView imageView, int placeholderIndex) {
        // Values without a path separator are album ids
        if (!artPath.contains("/")) {
            artPath = queryAlbumArtPath(context, artPath);
        }
        if (artPath != null && !artPath.equals("")) {
            final RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
            request.load(artPath);
            request.into(imageView);
            return;
        }
        // A negative placeholderIndex yields 0 or less, which matches no case and leaves the view
        // unchanged.
        placeholderIndex = placeholderIndex % 6 + 1;
        switch (placeholderIndex) {
            case 1:
                imageView.setImageResource(R.drawable.album_art_1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.album_art_2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.album_art_3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.album_art_4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.album_art_5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.album_art_6);
                break;
        }
    }

    /**
     * Returns "" for a null or empty id; on a missing row or a query failure it returns "", or
     * null when the column holds null.
     */
    public static String queryAlbumArtPath(final Context context, final String albumId) {
        String artPath = "";
        if (albumId != null) {
            if (albumId.equals("")) {
                return "";
            }
            try (final Cursor query = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { "album_art" }, "_id=?", new String[] { String.valueOf(albumId) }, null)) {
                // If no album row matches, moveToFirst fails and getString throws; the catch
                // returns "" and the cursor is closed all the same.
                query.moveToFirst();
                artPath = query.getString(query.getColumnIndex("album_art"));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return artPath;
        }
        return "";
    }

    public static void loadAlbumArtOrDefault(final Context context, final String artPath, final ImageView imageView) {
        if (artPath != null && !artPath.equals("")) {
            final RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
            request.load(artPath);
            request.into(imageView);
            return;
        }
        imageView.setImageResource(R.drawable.bg_img_album);
    }
}
