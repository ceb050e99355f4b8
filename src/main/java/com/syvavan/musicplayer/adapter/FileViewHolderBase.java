/*
 * Base row holder for file lists; subclasses render a file entry, using its position for per-row
 * data.
 */
package com.syvavan.musicplayer.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.model.FileEntry;

abstract class FileViewHolderBase extends RecyclerView.ViewHolder {
    public abstract void bind(FileEntry fileEntry, int position);

    FileViewHolderBase(View view) {
        super(view);
    }
}
