package com.syvavan.musicplayer.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stores one Java-serialized object per key, each in its own file in the app's files directory.
 */
public class PrefsStore {

    /**
     * The key is URL-encoded, so any key gives one plain file name.
     */
    private static File fileFor(String key, Context context) {
        try {
            // For example, key "a/b" gives "prefs_a%2Fb", so a slash never makes a subdirectory.
            return new File(context.getFilesDir(), "prefs_" + URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when nothing is stored under the key or the file cannot be read.
     */
    public static Object get(String key, Context context) {
        File file = fileFor(key, context);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void remove(String key, Context context) {
        fileFor(key, context).delete();
    }

    public static void put(String key, Context context, Object value) {
        // Opening truncates any earlier file. A value that is not Serializable fails in
        // writeObject, the failure is only printed, and get then returns null for that key.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileFor(key, context)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
