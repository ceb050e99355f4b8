package com.syvavan.musicplayer.base;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Puts detail screens into a container over the main pages and shows short messages.
 */
public class FragmentNavigator {
    private static FragmentNavigator instance;

    /**
     * Created on first use, without synchronization.
     */
    public static FragmentNavigator getInstance() {
        if (instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }

    /**
     * Makes the fragment the container's only content at once, so its views exist when this
     * returns. Nothing goes on the back stack.
     */
    public void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment) {
        // AllowingStateLoss commits even after the state is saved, without throwing; such a change
        // can be lost when the activity is restored.
        fragmentManager.beginTransaction().replace(containerId, fragment).commitNowAllowingStateLoss();
    }

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
