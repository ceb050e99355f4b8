package com.syvavan.musicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The sleep timer's settings, kept in the default SharedPreferences.
 */
public class MusicLibrary {
    private static final String KEY_SLEEP_MINUTES = "sleep_timer_minutes";
    private static final String KEY_SLEEP_END_TIME = "sleep_timer_end_time";

    private static MusicLibrary instance;

    private final Context context;
    private final SharedPreferences preferences;

    private MusicLibrary(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * One instance per application context.
     */
    public static synchronized MusicLibrary getInstance(Context context) {
        // Compared against the application context, so calls from any Activity or Service share
        // one instance and none of them is kept alive by it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MusicLibrary(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The minutes last chosen on the sleep timer, 30 until one is chosen.
     */
    public int getSleepMinutes() {
        return preferences.getInt(KEY_SLEEP_MINUTES, 30);
    }

    public void setSleepMinutes(int minutes) {
        // apply writes to disk in the background; a following get sees the new value at once.
        preferences.edit().putInt(KEY_SLEEP_MINUTES, minutes).apply();
    }

    /**
     * The elapsed-realtime at which the running sleep timer ends, 0 when none was set.
     */
    public long getSleepEndTime() {
        return preferences.getLong(KEY_SLEEP_END_TIME, 0);
    }

    public void setSleepEndTime(long endTime) {
        preferences.edit().putLong(KEY_SLEEP_END_TIME, endTime).apply();
    }
}
