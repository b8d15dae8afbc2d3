/*
 * Lists the fans of a user: the one passed in as otherUserId, or the signed-in user when it is -1.
 * Each time the page becomes visible, refreshList rebuilds the adapter over an empty list and page
 * one is requested. The reply's users go to the adapter, and totalCount feeds the tab title.
 * Tapping a row's follow button toggles following through a separate request and redraws that row.
 */
package com.zennevio.shnorthvideo.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.adapter.UsersAdapter;
import com.zennevio.shnorthvideo.base.BaseFragment;
import com.zennevio.shnorthvideo.bean.BaseResponse;
import com.zennevio.shnorthvideo.bean.FocusListResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private UsersAdapter adapter;

    private List<FocusListResponse.FocusUserBean> userBeans = new ArrayList<>();
    private int pageNo = 1;
    /**
     * Twelve users per page; refreshList resets it to this value.
     */
    private int pageSize = 12;
    private int totalCount = 0;
    /**
     * -1 means the signed-in user's fans are listed.
     */
    private int otherUserId = -1;

    /**
     * Told when the count behind getTitle may have changed; it may be null.
     */
    private OnFansTitleChangeListener onFansTitleChangeListener;

    public FansFragment() {
    }

    public FansFragment(OnFansTitleChangeListener onFansTitleChangeListener, int otherUserId) {
        this.onFansTitleChangeListener = onFansTitleChangeListener;
        this.otherUserId = otherUserId;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_focus_child;
    }

    @Override
    protected void findViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The list is rebuilt and reloaded from page one every time the page is shown; initData
        // loads nothing.
        refreshList();
        requestUserList(pageNo, pageSize);
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    public String getTitle() {
        // Reads 0 until the first reply arrives and again after each refreshList.
        return "粉丝 " + totalCount;
    }

    private void refreshList() {
        // Called before the reset below, so an owner reading getTitle right away still sees the
        // previous count.
        if (onFansTitleChangeListener != null) {
            onFansTitleChangeListener.onTitleChange();
        }
        pageNo = 1;
        pageSize = 12;
        totalCount = 0;
        userBeans = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UsersAdapter(getContext(), userBeans, true, onFocusClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void requestUserList(int pageNo, int pageSize) {
        // A first-page request starts from an empty list and a zero total.
        if (pageNo == 1) {
            userBeans.clear();
            totalCount = 0;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("userId", String.valueOf(otherUserId == -1 ? Constant.USER_ID : otherUserId));
        // The adapter at request time is captured, so the reply can tell whether refreshList has
        // replaced it.
        UsersAdapter listAdapter = adapter;
        AtmosHttp.getInstance().get(Api.QUERY_FANS_LIST, params, FocusListResponse.class, new HttpCallback<FocusListResponse>() {
            @Override
            public void onSuccess(FocusListResponse focusListResponse) {
                // A reply for a list that refreshList has rebuilt since is dropped; the newer
                // request fills the new list.
                if (listAdapter != adapter) {
                    return;
                }
                if (focusListResponse.getCode() == 0) {
                    if (focusListResponse.getData() != null) {
                        userBeans = focusListResponse.getData().getPageData();
                        totalCount = focusListResponse.getData().getTotalCount();

                        // If addList returns a list, it becomes userBeans, which the follow
                        // handler indexes by position.
                        List<FocusListResponse.FocusUserBean> addedUsers = adapter.addList(userBeans);

                        if (addedUsers != null) {
                            userBeans = addedUsers;
                        }
                        if (onFansTitleChangeListener != null) {
                            onFansTitleChangeListener.onTitleChange();
                        }
                    }
                } else {
                    ToastUtils.toast(getActivity(), "获取粉丝列表失败");
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

    /**
     * Both ids travel in the URL query. On success the local followed flag is flipped and only
     * that row is redrawn; on a server error nothing changes.
     */
    private void requestUserFollow(final int position) {
        AtmosHttp.getInstance().post(Api.USER_FOLLOW + "beFollowUserId=" + userBeans.get(position).getId() + "&userId=" + Constant.USER_ID, null, BaseResponse.class, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getCode() == 0) {
                    if (userBeans.get(position).isFollowed()) {
                        userBeans.get(position).setFollowed(false);
                        adapter.notifyItemChanged(position, "payload");
                    } else {
                        userBeans.get(position).setFollowed(true);
                        adapter.notifyItemChanged(position, "payload");
                    }
                } else {
                    // The message is chosen from the unchanged flag, since a failed request leaves
                    // the flag as it was.
                    ToastUtils.toast(getActivity(), userBeans.get(position).isFollowed() ? "取消关注失败" : "关注失败");
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

    /**
     * Set when the fragment is constructed, before refreshList hands it to the adapter.
     */
    private UsersAdapter.OnFocusClickListener onFocusClickListener = new UsersAdapter.OnFocusClickListener() {
        @Override
        public void onFocusClick(int position) {
            requestUserFollow(position);
        }
    };

    public interface OnFansTitleChangeListener {
        void onTitleChange();
    }
}
