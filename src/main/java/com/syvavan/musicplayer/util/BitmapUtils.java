package com.syvavan.musicplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Brings a picked or captured picture down to at most about MAX_SIZE pixels on its longer side
 * before it is saved as art.
 */
public class BitmapUtils {
    private static final int MAX_SIZE = 1024;

    /**
     * Reads the image's bounds first, then decodes it with the largest power-of-two sample size
     * that keeps the longer side at MAX_SIZE or more.
     */
    public static Bitmap load(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are kept.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        // For a 4000x3000 picture, 4000/2 = 2000 >= 1024 doubles the sample size to 2, then 4000/4
        // = 1000 < 1024 stops the loop, so it decodes at 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * A camera thumbnail is usually small and comes back as is; a larger one is scaled down to
     * MAX_SIZE on its longer side.
     */
    public static Bitmap load(Context context, Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_SIZE) {
            return bitmap;
        }
        // Multiplied before dividing to keep the ratio: 2048x1536 becomes 1024x768.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIZE / longer, bitmap.getHeight() * MAX_SIZE / longer, true);
    }
}
