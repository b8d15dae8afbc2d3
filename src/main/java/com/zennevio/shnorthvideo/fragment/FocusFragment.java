/*
 * Shows a paged list of the users an account follows in a RecyclerView, and exposes their count
 * through getTitle. findViews builds a fresh empty list and adapter. Each time the fragment
 * becomes visible it requests page pageNo, and page 1 empties the list and count first. Loaded
 * users pass through adapter.addList, and userBeans then holds the list that follow clicks index
 * into. A click posts a follow request for that user and, on code 0, removes them from userBeans
 * and redraws.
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

public class FocusFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private UsersAdapter adapter;
    /**
     * Reassigned rather than only mutated. refreshList hands a new list to the adapter, and a load
     * replaces it with the page data or with adapter.addList's result, so click positions are read
     * against this current reference.
     */
    private List<FocusListResponse.FocusUserBean> userBeans = new ArrayList<>();
    private OnFocusTitleChangeListener onFocusTitleChangeListener;
    private int pageNo = 1;
    private int pageSize = 12;
    private int totalCount = 0;
    /**
     * -1 means no other user was given, and requests then ask for Constant.USER_ID's list.
     */
    private int otherUserId = -1;


    public FocusFragment() {

    }

    /**
     * otherUserId picks whose followed users are listed; the listener may be null, and every call
     * to it is guarded.
     */
    public FocusFragment(OnFocusTitleChangeListener onFocusTitleChangeListener, int otherUserId) {
        this.onFocusTitleChangeListener = onFocusTitleChangeListener;
        this.otherUserId = otherUserId;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_focus_child;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void findViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // Needs recyclerView, so it must run after the lookup above.
        refreshList();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // pageNo is only ever set to 1 in this class, so each showing clears the list and requests
        // the first pageSize (12) users again.
        requestUserList(pageNo, pageSize);
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    public String getTitle() {
        // For example, totalCount 5 gives "关注 5"; before any successful load it is 0.
        return "关注 " + totalCount;
    }

    private void refreshList() {
        if (onFocusTitleChangeListener != null) {
            onFocusTitleChangeListener.onTitleChange();
        }
        pageNo = 1;
        pageSize = 12;
        totalCount = 0;
        // A new list object is handed to the adapter below, so no earlier reference to userBeans
        // points at it.
        userBeans = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UsersAdapter(getContext(), userBeans, false, onFocusClickListener);
        recyclerView.setAdapter(adapter);
    }

    public interface OnFocusTitleChangeListener {
        void onTitleChange();
    }

    private void requestUserList(int pageNo, final int pageSize) {
        // Page 1 resets state before sending, so if the request fails or returns a non-zero code,
        // userBeans stays empty and totalCount stays 0.
        if (pageNo == 1) {
            userBeans.clear();
            totalCount = 0;
        }
        Map<String, String> param = new HashMap<>();
        param.put("pageNo", String.valueOf(pageNo));
        param.put("pageSize", String.valueOf(pageSize));
        // For example, otherUserId 42 sends userId "42", while the default -1 sends
        // Constant.USER_ID.
        param.put("userId", String.valueOf(otherUserId == -1 ? Constant.USER_ID : otherUserId));
        AtmosHttp.getInstance().get(Api.QUERY_FOCUS_LIST, param, FocusListResponse.class, new HttpCallback<FocusListResponse>() {
            @Override
            public void onSuccess(FocusListResponse focusListResponse) {
                if (focusListResponse.getCode() != 0) {
                    ToastUtils.toast(getActivity(), "获取关注列表失败");
                    return;
                }
                if (focusListResponse.getData() != null) {
                    userBeans = focusListResponse.getData().getPageData();
                    // totalCount is the server's total, not the size of this page, so the title
                    // can show more users than are loaded.
                    totalCount = focusListResponse.getData().getTotalCount();
                    List<FocusListResponse.FocusUserBean> addedUsers = adapter.addList(userBeans);
                    // If addList returns null, userBeans keeps the raw page data.
                    if (addedUsers != null) {
                        userBeans = addedUsers;
                    }
                    if (onFocusTitleChangeListener != null) {
                        onFocusTitleChangeListener.onTitleChange();
                    }
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

    /**
     * Created as a field initializer, so it exists before refreshList passes it to the adapter.
     */
    private UsersAdapter.OnFocusClickListener onFocusClickListener = new UsersAdapter.OnFocusClickListener() {
        @Override
        public void onFocusClick(int position) {
            requestUserFollow(position);
        }
    };

    private void requestUserFollow(final int position) {
        // Reads the user at click time. The failure toast reads "取消关注", so a success is taken
        // as an unfollow and that user's row is dropped.
        FocusListResponse.FocusUserBean user = userBeans.get(position);
        // The query is appended to the path and the body is null; for example, user id 7 and
        // Constant.USER_ID 3 give Api.USER_FOLLOW + "beFollowUserId=7&userId=3".
        AtmosHttp.getInstance().post(Api.USER_FOLLOW + "beFollowUserId=" + user.getId() + "&userId=" + Constant.USER_ID
                , null, BaseResponse.class, new HttpCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        if (baseResponse.getCode() != 0) {
                            ToastUtils.toast(getActivity(), "取消关注失败");
                            return;
                        }
                        // Removes the clicked user, wherever the list holds it when the response
                        // arrives.
                        userBeans.remove(user);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.toast(getActivity(), "网络连接失败");
                    }
                }, null);
    }
}
