package com.syvavan.musicplayer.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.dialogs.PlaybackListener;
import com.syvavan.musicplayer.service.PlaybackService;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation.OnMenuItemSelectionListener;

/**
 * An activity with a pager and a bottom bar (R.id.view_pager, R.id.bottom_navigation) that
 * listens to PlaybackService while it is started.
 */
public abstract class BaseActivity extends AppCompatActivity implements PlaybackListener {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // By onPostCreate the content view is set, so the bottom bar can be found. Only activities
        // that implement the listener get its clicks.
        if (this instanceof OnMenuItemSelectionListener)
            getBottomNavigation().setOnMenuItemClickListener((OnMenuItemSelectionListener) this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop. The listener count also decides whether the media
        // library is watched.
        PlaybackService.addListener(this);
        // Views post their work from onCreate until the window is first laid out; the decor view
        // runs its posts first then, so posting once more puts onServiceReady after theirs.
        final View decor = getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                decor.post(new Runnable() {
                    @Override
                    public void run() {
                        onServiceReady();
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        // Removed before super.onStop, the mirror of onStart.
        PlaybackService.removeListener(this);
        super.onStop();
    }

    /**
     * Brings the player views up to date with the service.
     */
    @Override
    public void onServiceReady() {
        onPlayingMetaChanged();
        onPlayStateChanged();
    }

    public ViewPager getViewPager() {
        // findViewById returns null when the layout lacks this id.
        return findViewById(R.id.view_pager);
    }

    public BottomNavigation getBottomNavigation() {
        return findViewById(R.id.bottom_navigation);
    }

    /**
     * Colours the navigation bar like the status bar.
     */
    public void setupSystemBars() {
        // The status bar colour getter and the navigation bar setter exist only from Lollipop;
        // older versions keep their own bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getWindow().getStatusBarColor());
    }

    /**
     * True when the theme makes the status bar translucent.
     */
    public boolean hasTranslucentStatus() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public boolean hasTranslucentNavigation() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
    }

    public int getNavigationBarHeight() {
        // Looked up by name among the framework's resources. The result is 0 when the device
        // defines no such dimension.
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the activity's layout keep clear of the system bars it is drawn under (padding by
     * their insets) or not.
     */
    public static void applySystemBarInsets(Activity activity, boolean fitsSystemWindows) {
        // The first child of the content frame is the root of the layout set by setContentView.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.setFitsSystemWindows(fitsSystemWindows);
        // Asks for insets to be sent again, so the new setting applies at once.
        ViewCompat.requestApplyInsets(root);
    }
}
