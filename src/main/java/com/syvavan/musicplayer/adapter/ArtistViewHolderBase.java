/*
 * Base row holder for artist lists; subclasses fill their views from an artist and its list
 * position.
 */
package com.syvavan.musicplayer.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.model.Artist;

abstract class ArtistViewHolderBase extends RecyclerView.ViewHolder {
    public abstract void bind(Artist artist, int position);

    ArtistViewHolderBase(View view) {
        super(view);
    }
}
