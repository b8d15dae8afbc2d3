/*
 * A RecyclerView adapter over its own copy of a MediaFile list. Each row shows a cover frame
 * loaded by BitmapUtil from the file's path. addMediaFiles appends to the copy and announces only
 * the inserted range. A click hands the bound file and its position to the listener, if one is set
 * at that moment.
 */
package com.zennevio.shnorthvideo.select.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.record.model.MediaFile;
import com.zennevio.shnorthvideo.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of local videos, one frame each. A tap reports the file and its position.
 */
public class MediaFileAdapter extends RecyclerView.Adapter<MediaFileAdapter.ViewHolder> {

    private Context context;
    private List<MediaFile> mediaFiles;
    private OnItemClickListener onItemClickListener;

    /**
     * The app passes 0 for type; it has no other mode.
     */
    public MediaFileAdapter(Context context, int type, List<MediaFile> mediaFiles) {
        this.context = context;
        // The list is copied, so appending here never changes the caller's list. A null list
        // throws here, and the type argument is not stored.
        this.mediaFiles = new ArrayList<>(mediaFiles);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addMediaFiles(List<MediaFile> files) {
        int start = mediaFiles.size();
        mediaFiles.addAll(files);
        // Only the new tail is announced: with 12 rows, adding 5 calls notifyItemRangeInserted(12,
        // 5).
        notifyItemRangeInserted(start, files.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_media_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Rows are only ever appended, so the position captured here still points to the same file
        // when the row is clicked.
        final MediaFile file = mediaFiles.get(position);
        BitmapUtil.loadVideoCover(context, holder.ivCover, file.getPath());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after rows are bound;
                // without a listener, a click does nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onMediaItemClicked(file, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaFiles.size();
    }

    public interface OnItemClickListener {
        void onMediaItemClicked(MediaFile file, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;

        ViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
        }
    }
}
