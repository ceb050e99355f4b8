/*
 * Base view holder for selectable song rows: each subclass binds one Track, given together with
 * its list position, to its views.
 */
package com.syvavan.musicplayer.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.model.Track;

abstract class SongSelectBaseHolder extends RecyclerView.ViewHolder {
    SongSelectBaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Track song, int position);
}
