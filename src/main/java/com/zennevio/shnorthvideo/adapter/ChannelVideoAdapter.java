/*
 * Renders a feed of VideoBean cards with a cover, the creator's avatar and name, a title, and a
 * like icon with a count. Binding goes through the payload overload. An empty payload list runs a
 * full bind in bindViewData, while any payload only refreshes the like icon and count in
 * setPraiseState, so a like can be redrawn without reloading images. Taps on the cover, the play
 * icon or the title all report the same position to OnVideoClickListener. addList appends to the
 * caller's list and redraws everything.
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

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class ChannelVideoAdapter extends RecyclerView.Adapter<ChannelVideoAdapter.MyHolder> {

    private List<VideoBean> videoBeans;
    private Context context;
    private OnVideoClickListener onVideoClickListener;

    public ChannelVideoAdapter(List<VideoBean> videoBeans, Context context, OnVideoClickListener onVideoClickListener) {
        this.videoBeans = videoBeans;
        this.context = context;
        this.onVideoClickListener = onVideoClickListener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_channel_video, parent, false);
        return new MyHolder(view);
    }

    @Override
    public int getItemCount() {
        return videoBeans.size();
    }

    /**
     * Empty because all binding goes through the payload overload below.
     */
    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position, @NonNull List<Object> payloads) {
        VideoBean videoBean = videoBeans.get(position);
        // A null entry returns early and sets nothing on the holder.
        if (videoBean == null){
            return;
        }
        // For example, notifyItemChanged(3) arrives with empty payloads and fully rebinds row 3,
        // while notifyItemChanged(3, payload) takes the else branch and touches only the like
        // views.
        if(payloads.isEmpty()){   // 无局部刷新时绑定全部数据
            bindViewData(position, holder, videoBean);
        } else {
            setPraiseState(position, holder, videoBean); // 局部刷新点赞
        }
    }

    /**
     * A null argument returns null with no change; otherwise the items are appended, every row is
     * rebound, and the backing list is returned.
     */
    public List<VideoBean> addList(List<VideoBean> datas) {
        if(datas == null)
            return null;
        videoBeans.addAll(datas);
        notifyDataSetChanged();
        return videoBeans;
    }

    private void bindViewData(final int position, final MyHolder holder, VideoBean videoBean) {
        // 绑定数据
        AtmosImage.getInstance().display(videoBean.getCoverImageUrl(), holder.ivCover, R.drawable.default_home_video, R.drawable.default_home_video);
        AtmosImage.getInstance().display(videoBean.getCreator().getAvatarUrl(), holder.ivHead, R.drawable.default_home_video, R.drawable.default_home_video);
        if (videoBean.isLiked()){
            holder.ivLike.setImageResource(R.drawable.ic_channel_video_like_selected);
        } else {
            holder.ivLike.setImageResource(R.drawable.ic_channel_video_like_normal);
        }
        holder.tvTitle.setText(videoBean.getTitle());
        // The number beside the like icon is the collection count, the same value setPraiseState
        // writes.
        holder.tvLikeCount.setText(String.valueOf(videoBean.getCollectionCount()));
        holder.tvName.setText(videoBean.getCreator().getUsername());
        // The cover, the play overlay and the title each get their own listener, but all report
        // the position captured at bind time.
        holder.ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoClickListener.OnVideoClick(position);
            }
        });
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoClickListener.OnVideoClick(position);
            }
        });
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoClickListener.OnVideoClick(position);
            }
        });
    }

    /**
     * Repeats only the like part of bindViewData, with the same icon choice and count source, so a
     * partial refresh ends up identical to a full bind for these two views.
     */
    private void setPraiseState(int position, MyHolder holder, VideoBean bean) {
        if (bean.isLiked()){
            holder.ivLike.setImageResource(R.drawable.ic_channel_video_like_selected);
        } else {
            holder.ivLike.setImageResource(R.drawable.ic_channel_video_like_normal);
        }
        holder.tvLikeCount.setText(String.valueOf(bean.getCollectionCount()));
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        ImageView ivPlay;
        ImageView ivCover;
        ImageView ivHead;
        ImageView ivLike;
        TextView tvLikeCount;
        TextView tvName;
        EmojiconTextView tvTitle;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
            ivPlay = itemView.findViewById(R.id.ivPlay);
            ivHead = itemView.findViewById(R.id.ivHead);
            ivLike = itemView.findViewById(R.id.ivLike);
            tvName = itemView.findViewById(R.id.tvName);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvLikeCount = itemView.findViewById(R.id.tvLikeCount);
        }
    }

    /**
     * Callback for opening the video at the given adapter position.
     */
    public interface OnVideoClickListener {
        void OnVideoClick(int position);
    }
}
