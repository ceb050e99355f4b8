/*
 * Static helpers shared across the app: duration labels, string reads and writes in the default
 * shared preferences, creation of the player's folders under external storage, writing a lyrics
 * tag into an audio file through jaudiotagger, recursive deletion, clipboard access and a
 * StrictMode relaxation. The folder helpers test with directoryExists and create one level at a
 * time with mkdir, so ensureAppDirectories makes the base folder before its Input, Records and
 * Temps subfolders. Apart from two public static fields, the methods share no state and can be
 * called in any order.
 */
package com.syvavan.musicplayer.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

public class CommonUtils {
    public static String driveDownloadUrlPrefix = "https://drive.google.com/uc?export=download&id=";
    /** The port of the local server the lyrics pages and their songs are loaded from. */
    public static int webServerPort = 8782;

    public static String getLoopbackAddress(final boolean b) {
        return "127.0.0.1";
    }

    /**
     * Durations of one hour or more use h:m:s; exactly 3600000 ms prints as "01:00:00". Minutes
     * and seconds are remainders, e.g. 3725000 gives 01:02:05.
     */
    public static String formatDuration(final long millis) {
        if (millis >= 3600000L) {
            return String.format(Locale.US, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        }
        // Under an hour the hours field is dropped, e.g. 65000 ms gives 01:05; subtracting the
        // whole hours' minutes keeps the minute field below 60.
        return String.format(Locale.US, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }


    public static void putPreference(final Context context, final String key, final String value) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        // commit writes synchronously on the calling thread and returns a success flag; apply
        // would write in the background instead.
        edit.commit();
    }



    public static String getMusicDirectory() {
        // mkdir makes only this last folder, and the path string is returned whether or not
        // creation succeeded.
        final String directory = Environment.getExternalStorageDirectory().toString() + "/MiniMusicPlayer";
        if (!directoryExists(directory)) {
            new File(directory).mkdir();
        }
        return directory;
    }


    public static String getInputDirectory() {
        final String directory = Environment.getExternalStorageDirectory().toString() + "/MiniMusicPlayer/Input";
        // mkdir makes only the Input folder, so creation succeeds only when MiniMusicPlayer
        // already exists, as getMusicDirectory or ensureAppDirectories make it.
        if (!directoryExists(directory)) {
            new File(directory).mkdir();
        }
        return directory;
    }

    public static float dpToPx(final Context context, final float dp) {
        // Density is the display's scale factor, e.g. 16 dp on a density 2.0 screen gives 32.0 px;
        // the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }


    public static String getPreference(final Context context, final String key, final String defaultValue) {
        // Returns defaultValue when the key is absent; a non-string value stored under the key
        // makes getString throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }


    /**
     * Returns false when the file's tag could not be written.
     */
    public static boolean writeLyricsToFile(final String filePath, final String lyrics) {
        try {
            // Reading parses the file's audio format and tag; any failure here, in setField or in
            // commit ends in the catch.
            final AudioFile audioFile = AudioFileIO.read(new File(filePath));
            // A file with no tag gets a default tag for its format before the lyrics field is set.
            audioFile.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, lyrics);
            // commit writes the changed tag back into the file on disk.
            audioFile.commit();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static void logInfo(final String label, final String value) {
        // Logged at info level under one fixed tag, as label and value joined by a semicolon.
        Log.i("Nova Music1", label + ";" + value);
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; a failed child delete
     * is only logged, and the final delete's result is not checked.
     */
    public static void deleteRecursively(final File file) {
        if (file.isDirectory()) {
            final String[] names = file.list();
            for (int i = 0; i < names.length; ++i) {
                final File child = new File(file, names[i]);
                if (child.isDirectory()) {
                    deleteRecursively(child);
                }
                else if (!child.delete()) {
                    Log.d("DeleteRecursive", "DELETE FAIL");
                }
            }
        }
        file.delete();
    }

    public static String getClipboardText(final Context context) {
        CharSequence text = null;
        final ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // An absent service or an empty clipboard yields an empty string, so callers never get
        // null.
        if (clipboardManager == null || clipboardManager.getText() == null) {
            text = "";
        }
        else {
            if (clipboardManager.getText() != null) {
                text = clipboardManager.getText();
            }
        }
        return text.toString();
    }

    public static void clearClipboard(final Context context) {
        final ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Writes only when the clipboard currently holds text.
        if (clipboardManager != null && clipboardManager.getText() != null) {
            clipboardManager.setText("");
        }
    }

    public static void allowNetworkOnMainThread() {
        // permitAll turns off every StrictMode thread check for the calling thread, so network or
        // disk calls made there raise no StrictMode penalty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
    }

    /**
     * Parents first: each mkdir creates one level, so the base folder must exist before its three
     * subfolders. The base path is returned.
     */
    public static String ensureAppDirectories() {
        final String baseDir = Environment.getExternalStorageDirectory().toString() + "/MiniMusicPlayer";
        if (!directoryExists(baseDir)) {
            new File(baseDir).mkdir();
        }
        final String inputDir = Environment.getExternalStorageDirectory().toString() + "/MiniMusicPlayer/Input";
        if (!directoryExists(inputDir)) {
            new File(inputDir).mkdir();
        }
        final String recordsDir = Environment.getExternalStorageDirectory().toString() + "/MiniMusicPlayer/Records";
        if (!directoryExists(recordsDir)) {
            new File(recordsDir).mkdir();
        }
        final String tempsDir = Environment.getExternalStorageDirectory().toString() + "/MiniMusicPlayer/Temps";
        if (!directoryExists(tempsDir)) {
            new File(tempsDir).mkdir();
        }
        return baseDir;
    }

    public static boolean directoryExists(final String pathname) {
        final File file = new File(pathname);
        // A regular file at the path also gives false.
        return file.exists() && file.isDirectory();
    }
}
