/*
 * Displays CommentBean rows with the commenter's avatar, username, comment text and creation time.
 * It binds everything in the two-argument onBindViewHolder on each bind, with no payload handling.
 * The constructor's list is used as is, and addList appends to it and redraws all rows.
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
import com.zennevio.shnorthvideo.bean.CommentBean;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyHolder> {
    private Context context;
    /**
     * The caller's list, read directly for size and binding.
     */
    private List<CommentBean> datas;

    public CommentAdapter(Context context, List<CommentBean> datas) {
        this.context = context;
        this.datas = datas;
    }


    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_adapter_comment, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        CommentBean commentBean = datas.get(position);
        // A null entry returns early, so nothing on the holder is set for that position.
        if (commentBean == null) {
            return;
        }
        // The same default image serves as both the loading placeholder and the error image.
        AtmosImage.getInstance().display(commentBean.getAvatarUrl(), holder.ivHead, R.drawable.ic_default_img, R.drawable.ic_default_img);
        holder.tvName.setText(commentBean.getUsername());
        holder.tvComment.setText(commentBean.getContent());
        // The creation time is shown exactly as the bean returns it, with no formatting here.
        holder.tvDate.setText(commentBean.getCreateTime());

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * The parameter shadows the field, so this.datas is the backing list. A null argument returns
     * null and changes nothing.
     */
    public List<CommentBean> addList(List<CommentBean> datas) {
        if(datas == null)
            return null;
        this.datas.addAll(datas);
        notifyDataSetChanged();
        return this.datas;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvDate;
        /**
         * An emoji-capable text view from the emojicon library holds the comment body.
         */
        EmojiconTextView tvComment;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.ivHead);
            tvName = itemView.findViewById(R.id.tvName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvComment = itemView.findViewById(R.id.tvComment);
        }
    }
}
