/*
 * Base row holder for folder path lists; subclasses render an entry and its position, such as
 * marking the last.
 */
package com.syvavan.musicplayer.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.model.FileEntry;

abstract class FolderViewHolderBase extends RecyclerView.ViewHolder {
    public abstract void bind(FileEntry fileEntry, int position);

    FolderViewHolderBase(View view) {
        super(view);
    }
}
