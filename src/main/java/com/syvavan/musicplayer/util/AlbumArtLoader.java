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
     * n picks one of six placeholders when no art path is found; e.g. n=7 gives 7%6+1 = 2.
     */
    public static void loadAlbumArtOrCycledPlaceholder(final Context context, String queryAlbumArtPath, final ImageView imageView, int n) {
        // Values without a path separator are album ids
        if (!queryAlbumArtPath.contains("/")) {
            queryAlbumArtPath = queryAlbumArtPath(context, queryAlbumArtPath);
        }
        if (queryAlbumArtPath != null && !queryAlbumArtPath.equals("")) {
            final RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
            request.load(queryAlbumArtPath);
            request.into(imageView);
            return;
        }
        // A negative n yields 0 or less, which matches no case and leaves the view unchanged.
        n = n % 6 + 1;
        switch (n) {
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
    public static String queryAlbumArtPath(final Context context, final String str) {
        String s = "";
        if (str != null) {
            if (str.equals("")) {
                return "";
            }
            try (final Cursor query = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { "album_art" }, "_id=?", new String[] { String.valueOf(str) }, (String)null)) {
                // If no album row matches, moveToFirst fails and getString throws; the catch
                // returns "" and the cursor is closed all the same.
                query.moveToFirst();
                s = query.getString(query.getColumnIndex("album_art"));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return s;
        }
        return "";
    }

    public static void loadAlbumArtOrDefault(final Context context, final String s, final ImageView imageView) {
        if (s != null && !s.equals("")) {
            final RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
            request.load(s);
            request.into(imageView);
            return;
        }
        imageView.setImageResource(R.drawable.bg_img_album);
    }
}
