/*
 * Shows a list of users as rows with an avatar, a name and a follow-status label, and hands label
 * clicks back to the owner by row position. The isFans flag, fixed at construction, picks the
 * label rule used by both the full bind and the partial refresh, so the two always agree. A bind
 * with no payloads fills the whole row. A bind with a payload, from notifyItemChanged(position,
 * payload), only rewrites the label. addList appends to the list passed to the constructor and
 * refreshes every row.
 */
package com.zennevio.shnorthvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.bean.FocusListResponse;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.MyHolder> {
    private Context context;
    /**
     * The caller's list is held by reference, not copied. getItemCount, the binds and addList all
     * read or change this one instance.
     */
    private List<FocusListResponse.FocusUserBean> userBeans;
    private boolean isFans = false;
    private OnFocusClickListener onFocusClickListener;

    /**
     * @param isFans            是否是粉丝列表，如果是，按用户是否已关注显示关注文字，否则直接显示'取消关注'。
     */

    public UsersAdapter(Context context, List<FocusListResponse.FocusUserBean> userBeans, boolean isFans, OnFocusClickListener onFocusClickListener) {
        this.userBeans = userBeans;
        this.context = context;
        this.isFans = isFans;
        this.onFocusClickListener = onFocusClickListener;
    }

    @Override
    public int getItemCount() {
        return userBeans.size();
    }

    /**
     * RecyclerView calls the three-argument overload below, which does all the binding here, so
     * this body is left empty.
     */
    @Override
    public void onBindViewHolder(@NonNull UsersAdapter.MyHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(@NonNull UsersAdapter.MyHolder holder, int position, @NonNull List<Object> payloads) {
        FocusListResponse.FocusUserBean focusUserBean = userBeans.get(position);
        // With a payload only the label changes. The avatar, the name and the click listener from
        // the last full bind stay on the holder.
        if (payloads.isEmpty()) {
            //没有payloads 首次创建 绑定
            bindViewData(position, holder, focusUserBean);
        } else {
            //给局部控件赋值
            setFocusState(position, holder, focusUserBean);
        }
    }

    @NonNull
    @Override
    public UsersAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_users, parent, false);
        return new UsersAdapter.MyHolder(view);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivHead;
        private TextView tvName, tvFocus;

        public MyHolder(View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.ivHead);
            tvName = itemView.findViewById(R.id.tvName);
            tvFocus = itemView.findViewById(R.id.tvFocus);
        }
    }

    public interface OnFocusClickListener {
        void onFocusClick(int position);
    }


    /**
     * Full bind. It loads the avatar with the same drawable for placeholder and error, then sets
     * the name and the label, then wires the click. On the fans list the label shows mutual follow
     * when the user is already followed and follow otherwise. On other lists it is always
     * unfollow.
     */
    private void bindViewData(int position, MyHolder holder, FocusListResponse.FocusUserBean userBean) {
        AtmosImage.getInstance().display(userBean.getAvatarUrl(), holder.ivHead, R.drawable.default_home_video, R.drawable.default_home_video);
        holder.tvName.setText(userBean.getUsername());
        if (isFans) {
            holder.tvFocus.setText(userBean.isFollowed() ? "互相关注" : "关注");
        }else {
            holder.tvFocus.setText("取消关注");
        }

        // The listener keeps the position from this bind. A row that moves without a full rebind
        // still reports its old index.
        holder.tvFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFocusClickListener.onFocusClick(position);
            }
        });
    }

    /**
     * The label rule is repeated from bindViewData so a partial refresh shows the same text a full
     * bind would.
     */
    private void setFocusState(int position, MyHolder holder, FocusListResponse.FocusUserBean userBean) {
        if (isFans) {
            holder.tvFocus.setText(userBean.isFollowed() ? "互相关注" : "关注");
        }else {
            holder.tvFocus.setText("取消关注");
        }
    }


    /**
     * A null argument returns null and changes nothing. Otherwise the users are appended, every
     * row is redrawn, and the adapter's own list is returned, not a copy.
     */
    public List<FocusListResponse.FocusUserBean> addList(List<FocusListResponse.FocusUserBean> users) {
        if (users == null) {
            return null;
        }
        userBeans.addAll(users);
        notifyDataSetChanged();
        return userBeans;
    }
}
