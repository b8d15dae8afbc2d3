/*
 * Shows notification rows with a type icon, the content text, an unread marker and a reformatted
 * time, and reports the bound position when a row is tapped. When the list is empty, addList first
 * seeds it with one entry built locally, then appends the fetched notices and redraws all rows.
 * The list given to the constructor is the one that gets changed.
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

import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.bean.GetNoticeResponse;
import com.zennevio.shnorthvideo.util.DateUtils;

import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.MyHolder>{

    /**
     * Shared with the caller; addList may insert a locally built entry at index 0 before appending
     * new data.
     */
    private List<GetNoticeResponse.DataBean.NoticeBean> notices;
    private Context context;

    private OnItemClickListener onItemClickListener;

    public NoticeAdapter(Context context, List<GetNoticeResponse.DataBean.NoticeBean> notices, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.notices = notices;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position, @NonNull List<Object> payloads) {
        GetNoticeResponse.DataBean.NoticeBean bean = notices.get(position);
        int type = bean.getType();
        // Types 1 to 4 each get their own icon, and any other value falls back to the icon used
        // for type 1. For example, type 7 shows ic_message_notice.
        switch (type) {
            case 1:
                holder.ivType.setImageResource(R.drawable.ic_message_notice);
                break;
            case 2:
                holder.ivType.setImageResource(R.drawable.ic_message_interact);
                break;
            case 3:
                holder.ivType.setImageResource(R.drawable.ic_message_focus);
                break;
            case 4:
                holder.ivType.setImageResource(R.drawable.ic_message_system);
                break;
            default:
                holder.ivType.setImageResource(R.drawable.ic_message_notice);
                break;
        }
        bean.getContent().contains("\u70b9\u8d5e");
        holder.tvDesc.setText(bean.getContent());
        // Only isRead == 0 counts as unread. Any other value hides the marker with INVISIBLE,
        // which keeps its space so the row layout does not shift.
        if (bean.getIsRead() == 0){
            holder.hasRead.setVisibility(View.VISIBLE);
        } else {
            holder.hasRead.setVisibility(View.INVISIBLE);
        }
        // createTime is rewritten through DateUtils.dealDateFormat using the pattern given here.
        holder.tvTime.setText(DateUtils.dealDateFormat(bean.getCreateTime(), "MM\u6708dd\u65e5 HH:mm"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    public  List<GetNoticeResponse.DataBean.NoticeBean> addList(List<GetNoticeResponse.DataBean.NoticeBean> newDatas) {
        // Only for an empty list, a fixed entry with id and videoId -1, isRead 1 and type 4 goes
        // first. It therefore shows the type 4 icon with no unread marker and stays ahead of every
        // fetched notice. This runs before the null check, so it is added even when newDatas is
        // null.
        if (notices.size() == 0){
            GetNoticeResponse.DataBean.NoticeBean bean = new GetNoticeResponse.DataBean.NoticeBean();
            bean.setId(-1);
            bean.setVideoId(-1);
            bean.setIsRead(1);
            bean.setType(4);
            bean.setContent("\u6b22\u8fce\u60a8\u6ce8\u518c\u7ffc\u79c0\uff0c\u53d1\u4e2a\u4f5c\u54c1\u7eaa\u5ff5\u4e00\u4e0b\u5427~");
            bean.setCreateTime("2020-10-01T08:00:00.000+0000");
            notices.add(bean);
        }
        // After any seeding, a null argument returns null without calling notifyDataSetChanged.
        if(newDatas == null)
            return null;
        notices.addAll(newDatas);
        notifyDataSetChanged();
        return notices;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private ImageView ivType;
        private TextView tvTime;
        private TextView tvDesc;
        /**
         * Unread marker whose visibility follows getIsRead.
         */
        private View hasRead;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            ivType = itemView.findViewById(R.id.ivType);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            hasRead = itemView.findViewById(R.id.hasRead);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
