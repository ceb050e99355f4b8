/*
 * Creates an ExtractTask for the given activity and starts it running in the background.
 */
package com.syvavan.musicplayer.download;

import com.syvavan.musicplayer.MainActivity;

public class TaskLauncher {
    public static void start(MainActivity activity,MediaChangeListener changeListener) {
        new ExtractTask(activity,changeListener).execute();
    }
}
