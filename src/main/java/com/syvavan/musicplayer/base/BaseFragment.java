package com.syvavan.musicplayer.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * A screen built from one layout. Subclasses name the layout and bind its views in
 * onViewCreated(View). While started, a subclass with @Subscribe methods receives EventBus
 * events.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach and never cleared here.
     */
    protected Context context;

    public abstract int getLayoutId();

    /**
     * Runs on the newly inflated layout.
     */
    protected abstract void onViewCreated(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register and unregister use the same test, so they stay paired.
        if (hasSubscribers()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (hasSubscribers()) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * EventBus refuses to register an object without @Subscribe methods.
     */
    private boolean hasSubscribers() {
        // getMethods lists public methods, inherited ones included, so a non-public @Subscribe
        // method is not seen here.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
