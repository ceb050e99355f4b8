package com.syvavan.musicplayer.util;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.syvavan.musicplayer.service.PlaybackService;

/**
 * Sends PlaybackService its actions.
 */
public class PlaybackIntentHelper {
    /**
     * Asks the service to play the current track (for example the file playFile queued).
     */
    public static void play(Context context) {
        // From Android 8 on, a service started this way must call startForeground soon after, or
        // the system stops the app.
        ContextCompat.startForegroundService(context, new Intent(context, PlaybackService.class).setAction(PlaybackService.ACTION_PLAY));
    }
}
