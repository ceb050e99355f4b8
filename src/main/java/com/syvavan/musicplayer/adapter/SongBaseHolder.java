package com.syvavan.musicplayer.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.model.Track;

/**
 * Base type for song rows in SongAdapter, SongAdapter2, SongAdapter3 and SongAdapter4; subclasses
 * fill their views in bind.
 */
abstract class SongBaseHolder extends RecyclerView.ViewHolder {
    SongBaseHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called on every bind with the row's track and its adapter position.
     */
    public abstract void bind(Track song, int position);
}
