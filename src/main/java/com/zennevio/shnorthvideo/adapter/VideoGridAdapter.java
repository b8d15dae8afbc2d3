/*
 * Shows videos as a grid of covers, each with its like count, and reports a tapped cell's position
 * to the owner's listener. addList appends to the caller's list and redraws the whole grid.
 */
package com.zennevio.shnorthvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.bean.VideoBean;

import java.util.List;

/**
 * 视频网格列表适配器
 */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.GridViewHolder> {
    /**
     * The context is used only to get the inflater for the cell layout.
     */
    private Context context;
    private List<VideoBean> videoBeans;
    private OnVideoItemClickListener onVideoItemClickListener;

    public VideoGridAdapter(Context context, List<VideoBean> videoBeans, OnVideoItemClickListener onVideoItemClickListener) {
        this.videoBeans = videoBeans;
        this.onVideoItemClickListener = onVideoItemClickListener;
        this.context = context;
    }



    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine_video, parent, false);
        return new GridViewHolder(view);
    }

    /**
     * Binding always uses the plain overload here, so every bind loads the cover and sets the
     * count and the click.
     */
    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        VideoBean videoBean = videoBeans.get(position);
        AtmosImage.getInstance().display(videoBean.getCoverImageUrl(), holder.ivCover, R.drawable.default_home_video, R.drawable.default_home_video);
        holder.tvLoveNum.setText(String.valueOf(videoBean.getCollectionCount()));
        // The position is kept from this bind. A cell that moves without being rebound reports its
        // old index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoItemClickListener.onVideoItemClick(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return videoBeans.size();
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView tvLoveNum;

        public GridViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
            tvLoveNum = itemView.findViewById(R.id.tvLoveNum);
        }
    }

    public interface OnVideoItemClickListener {
        void onVideoItemClick(int position);
    }

    /**
     * A null argument returns null and does nothing else. Otherwise the videos are appended, every
     * cell is rebound, and the adapter's own list is returned.
     */
    public List<VideoBean> addList(List<VideoBean> videoBeans) {
        if (videoBeans == null) {
            return null;
        }
        this.videoBeans.addAll(videoBeans);
        notifyDataSetChanged();
        return this.videoBeans;
    }
}
