/*
 * Shows video search results: cover, title, creator, date and counts for likes, comments and
 * plays. The title is passed through FindUtil.findSearch with the current keyword and a fixed
 * color. addList stores a new keyword and appends results. Its full refresh rebinds older rows
 * too, so they all use the newest keyword. Row clicks report the holder's position at the time of
 * the click.
 */
package com.zennevio.shnorthvideo.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.zennevio.shnorthvideo.util.DateUtils;
import com.zennevio.shnorthvideo.util.FindUtil;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class VideoSearchAdapter extends RecyclerView.Adapter<VideoSearchAdapter.MyHolder>{
    private List<VideoBean> videoBeans;
    /**
     * This stays null until the first addList call, so any row bound before then passes a null
     * keyword to FindUtil.findSearch.
     */
    private String keyWord;
    private Context context;
    private OnItemClickLitener onItemClickLitener;

    public VideoSearchAdapter(List<VideoBean> videoBeans, Context context, OnItemClickLitener onItemClickLitener) {
        this.videoBeans=videoBeans;
        this.context=context;
        this.onItemClickLitener=onItemClickLitener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_search, parent, false);
        return new VideoSearchAdapter.MyHolder(view);
    }

    @Override
    public int getItemCount() {
        return videoBeans.size();
    }

    /**
     * RecyclerView calls the payload overload below, which holds all the binding here, so this
     * body is empty.
     */
    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {

    }
    
    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position, @NonNull List<Object> payloads) {
        VideoBean videoBean = videoBeans.get(position);
        // A null entry leaves the recycled holder showing whatever it held before.
        if (videoBean == null) {
            return;
        }
        AtmosImage.getInstance().display(videoBean.getCoverImageUrl(), holder.ivCover, R.drawable.default_home_video, R.drawable.default_home_video);
        // The color is parsed from a fixed hex string on every bind and passed along with the
        // title and the keyword.
        holder.tvTitle.setText(FindUtil.findSearch(Color.parseColor("#F33F40"),videoBean.getTitle(),keyWord));
        holder.tvLikeCount.setText(String.valueOf(videoBean.getCollectionCount()));
        holder.tvCreator.setText(videoBean.getCreator().getUsername());
        holder.tvDate.setText(DateUtils.dealDateFormat(videoBean.getCreateTime(),"yyyy年MM月dd日"));
        holder.tvCommentCount.setText(String.valueOf(videoBean.getReplyCount()));
        holder.tvPlayCount.setText(String.valueOf(videoBean.getPlayCount()));
        // With no listener given, no click handler is set, and a recycled holder keeps any handler
        // set before.
        if (onItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row was bound, so
                    // it follows moves that never caused a rebind.
                    int pos = holder.getLayoutPosition();
                    onItemClickLitener.onItemClick(holder.itemView,pos);
                }
            });
        }
    }

    public  class MyHolder extends RecyclerView.ViewHolder{
        ImageView ivCover;
        TextView tvCreator,tvDate,tvLikeCount,tvPlayCount,tvCommentCount;
        EmojiconTextView tvTitle;

        public MyHolder(View itemView) {
            super(itemView);

            ivCover = itemView.findViewById(R.id.ivCover);
            tvTitle=itemView.findViewById(R.id.tvTitle);
            tvCreator=itemView.findViewById(R.id.tvCreator);
            tvDate=itemView.findViewById(R.id.tvDate);
            tvLikeCount=itemView.findViewById(R.id.tvLikeCount);
            tvPlayCount=itemView.findViewById(R.id.tvPlayCount);
            tvCommentCount=itemView.findViewById(R.id.tvCommentCount);

        }
    }

    /**
     * The keyword is replaced, not kept, by each call. A null list returns null before the keyword
     * is stored, so the old keyword stays in that case.
     */
    public List<VideoBean> addList(List<VideoBean> videoBeans, String keyWord) {
        if (videoBeans == null) {
            return null;
        }
        this.videoBeans.addAll(videoBeans);
        this.keyWord=keyWord;
        notifyDataSetChanged();
        return this.videoBeans;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
