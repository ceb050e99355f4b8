/*
 * Renders one row per entry in a folder path list, showing the entry's name and an arrow icon
 * tinted to match. The color depends only on position: the final index gets one color and all
 * other rows another. The context is used both to inflate rows and to look up those colors.
 */
package com.syvavan.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.model.FileEntry;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderViewHolderBase> {

    public Context context;
    public ArrayList<FileEntry> folders;

    class FolderViewHolder extends FolderViewHolderBase {
        AppCompatImageView arrow;
        TextView folderName;

        FolderViewHolder(View view) {
            super(view);
            this.folderName = (TextView) view.findViewById(R.id.tvFolderName);
            this.arrow = (AppCompatImageView) view.findViewById(R.id.ivArrow);
        }

        @Override
        public void bind(FileEntry folder, int position) {
            // The folder argument is ignored; the entry is read from folders by position.
            FileEntry fileEntry = FolderAdapter.this.folders.get(position);
            this.folderName.setText(fileEntry.name);
            // The last entry of the path is shown in a different color
            if (position == FolderAdapter.this.folders.size() - 1) {
                this.folderName.setTextColor(FolderAdapter.this.context.getResources().getColor(R.color.common_border_color3));
                this.arrow.setColorFilter(FolderAdapter.this.context.getResources().getColor(R.color.common_border_color3));

            } else {
                // Earlier rows reset both color and tint, because a recycled holder that last
                // showed the final entry would otherwise keep that color; with 3 entries,
                // positions 0 and 1 get common_border_color2 and position 2 gets
                // common_border_color3.
                this.folderName.setTextColor(FolderAdapter.this.context.getResources().getColor(R.color.common_border_color2));
                this.arrow.setColorFilter(FolderAdapter.this.context.getResources().getColor(R.color.common_border_color2));

            }

        }
    }

    @Override
    public void onBindViewHolder(FolderViewHolderBase holder, int position) {
        holder.bind(this.folders.get(position), position);
    }

    @Override
    public int getItemCount() {
        return this.folders.size();
    }

    @Override
    public FolderViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // getItemViewType always returns 0, so this branch is the one taken.
        if (viewType == 0) {
            return new FolderViewHolder(inflater.inflate(R.layout.item_folder, parent, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public FolderAdapter(Context context, ArrayList<FileEntry> folders) {
        this.context = context;
        this.folders = folders;
    }
}
