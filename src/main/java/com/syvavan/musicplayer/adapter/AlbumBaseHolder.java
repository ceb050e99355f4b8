/*
 * Base view holder for album rows: each subclass binds one album entry, given together with its
 * list position, to its own views.
 */
package com.syvavan.musicplayer.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.model.Song;

abstract class AlbumBaseHolder extends RecyclerView.ViewHolder {
    AlbumBaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Song album, int position);
}
