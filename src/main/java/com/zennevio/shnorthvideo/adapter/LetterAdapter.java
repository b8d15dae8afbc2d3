/*
 * Lists UserBean entries for the private-message list as rows with an avatar and a username, built
 * on BaseRvAdapter, which receives the data list and supplies the inflation context. Row binding
 * is done in onBindData. The click listener is optional, and a tap reports the holder's layout
 * position read at the moment of the tap.
 */
package com.zennevio.shnorthvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseRvAdapter;
import com.zennevio.shnorthvideo.base.BaseRvViewHolder;
import com.zennevio.shnorthvideo.bean.UserBean;
import com.zennevio.shnorthvideo.view.IconFontTextView;

import java.util.List;

/**
 * @Description：私信列表适配器
 */
public class LetterAdapter extends BaseRvAdapter<UserBean, LetterAdapter.PrivateLetterViewHolder> {

    /**
     * May be null; in that case onBindData attaches no row click listener.
     */
    private OnUserItemClickListener onUserItemClickListener;

    public interface OnUserItemClickListener {
        void onUserItemClick(View view, int position);
    }

    public LetterAdapter(Context context, List<UserBean> datas, OnUserItemClickListener onUserItemClickListener) {
        super(context, datas);
        this.onUserItemClickListener = onUserItemClickListener;
    }

    @Override
    protected void onBindData(final PrivateLetterViewHolder holder, UserBean userBean, int position) {
        // The default video drawable is used as the avatar's placeholder and error image.
        AtmosImage.getInstance().display(userBean.getAvatarUrl(), holder.ivHead, R.drawable.default_home_video, R.drawable.default_home_video);
        holder.tvName.setText(userBean.getUsername());
        if (onUserItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time instead of captured at bind time, so the reported index
                    // follows the row's current place in the layout.
                    int pos = holder.getLayoutPosition();
                    onUserItemClickListener.onUserItemClick(holder.itemView,pos);
                }
            });
        }
    }

    @Override
    public PrivateLetterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context used here is inherited from BaseRvAdapter, since this class declares none.
        View view = LayoutInflater.from(context).inflate(R.layout.item_letter, parent, false);
        return new PrivateLetterViewHolder(view);
    }

    public class PrivateLetterViewHolder extends BaseRvViewHolder {
        /**
         * The username is shown in an IconFontTextView.
         */
        private IconFontTextView tvName;
        private ImageView ivHead;

        public PrivateLetterViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivHead = itemView.findViewById(R.id.ivHead);
        }
    }
}
