package com.syvavan.musicplayer.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on a RecyclerView's rows by adapter position. Each attached row gets a click
 * listener on its root view, so views inside a row that have their own listeners keep them.
 */
public class RecyclerItemClickHelper {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener == null) {
                return;
            }
            int position = recyclerView.getChildAdapterPosition(v);
            // A row that is being removed has no position any more.
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(recyclerView, position, v);
            }
        }
    };

    private RecyclerItemClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set on attach rather than on bind, so every row that comes on screen gets it
                // without the adapter's help. It replaces any click listener the adapter put on
                // the row's root.
                view.setOnClickListener(rowClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Cleared on detach, so a view held outside the list does not report taps.
                view.setOnClickListener(null);
            }
        });
    }

    /**
     * Returns the view's helper, kept as its tag, so a view never has two.
     */
    public static RecyclerItemClickHelper attachTo(RecyclerView recyclerView) {
        // The RecyclerView's tag must hold nothing else, or this cast throws.
        RecyclerItemClickHelper helper = (RecyclerItemClickHelper) recyclerView.getTag();
        if (helper == null) {
            helper = new RecyclerItemClickHelper(recyclerView);
            recyclerView.setTag(helper);
        }
        return helper;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }
}
