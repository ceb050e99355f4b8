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

/**
 * Shows the folder path as a row of breadcrumb entries, one per folder.
 */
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
        public void bind(FileEntry folder, int i) {
            FileEntry fileEntry = FolderAdapter.this.folders.get(i);
            this.folderName.setText(fileEntry.name);
            // The last entry of the path is shown in a different color
            if (i == FolderAdapter.this.folders.size() - 1) {
                this.folderName.setTextColor(FolderAdapter.this.context.getResources().getColor(R.color.common_border_color3));
                this.arrow.setColorFilter(FolderAdapter.this.context.getResources().getColor(R.color.common_border_color3));

            } else {
                this.folderName.setTextColor(FolderAdapter.this.context.getResources().getColor(R.color.common_border_color2));
                this.arrow.setColorFilter(FolderAdapter.this.context.getResources().getColor(R.color.common_border_color2));

            }

        }
    }

    @Override
    public void onBindViewHolder(FolderViewHolderBase folderViewHolderBase, int i) {
        folderViewHolderBase.bind(this.folders.get(i), i);
    }

    @Override
    public int getItemCount() {
        return this.folders.size();
    }

    @Override
    public FolderViewHolderBase onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (i == 0) {
            return new FolderViewHolder(inflater.inflate(R.layout.item_folder, viewGroup, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    public FolderAdapter(Context context, ArrayList<FileEntry> folders) {
        this.context = context;
        this.folders = folders;
    }
}
