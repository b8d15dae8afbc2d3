/*
 * A RecyclerView adapter for share targets, built on BaseRvAdapter. For each ShareBean, onBindData
 * draws the icon circle, sets the glyph and label, and sends clicks to the listener with the
 * item's current position.
 */
package com.zennevio.shnorthvideo.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseRvAdapter;
import com.zennevio.shnorthvideo.base.BaseRvViewHolder;
import com.zennevio.shnorthvideo.bean.ShareBean;
import com.zennevio.shnorthvideo.view.IconFontTextView;

import java.util.List;

/**
 * Share row: each item is an icon-font glyph on a circle of its colour, with a label below.
 */
public class ShareAdapter extends BaseRvAdapter<ShareBean, ShareAdapter.ShareViewHolder> {

    /**
     * The listener is called with no null check, so the constructor must receive a non-null one.
     */
    private OnShareItemClickListener onShareItemClickListener;

    public interface OnShareItemClickListener {
        void onShareItemClick(View view, int position);
    }

    public ShareAdapter(Context context, List<ShareBean> datas, OnShareItemClickListener onShareItemClickListener) {
        super(context, datas);
        this.onShareItemClickListener = onShareItemClickListener;
    }

    @Override
    protected void onBindData(final ShareViewHolder holder, ShareBean shareBean, int position) {
        // A new oval is made on every bind and filled with the item's colour resource, so rows
        // never share one drawable.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // ContextCompat turns the colour resource id into a colour value on every API level.
        circle.setColor(ContextCompat.getColor(context, shareBean.getBgColorRes()));
        holder.tvIcon.setBackground(circle);
        holder.tvIcon.setText(shareBean.getIconRes());
        holder.tvText.setText(shareBean.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays correct after items shift,
                // unlike the position captured at bind time.
                onShareItemClickListener.onShareItemClick(holder.itemView, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share, parent, false));
    }

    /**
     * This holder looks up its two views once, so binds do not search the row again.
     */
    public class ShareViewHolder extends BaseRvViewHolder {
        private IconFontTextView tvIcon;
        private TextView tvText;

        public ShareViewHolder(View itemView) {
            super(itemView);
            tvIcon = itemView.findViewById(R.id.tvIcon);
            tvText = itemView.findViewById(R.id.tvText);
        }
    }
}
