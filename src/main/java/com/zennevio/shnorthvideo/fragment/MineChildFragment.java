/*
 * Shows a three-column grid of one user's videos: those created by beQueryId when key is 0,
 * otherwise those liked by beQueryId. refreshList resets paging to 9 per page and installs a fresh
 * adapter, and requestVideoList then fetches a page and appends it through the adapter's addList.
 * Pull-to-refresh starts over, while both the footer and reaching the bottom of the list request
 * the next page while pageNo * pageSize is below totalCount. After each reset and each successful
 * page, OnTitleChangeListener lets the host re-read getTitle, which carries the count. EventBus
 * events reload the created list on refresh and delete events, and the liked list on like events.
 */
package com.zennevio.shnorthvideo.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.activity.MineVideoActivity;
import com.zennevio.shnorthvideo.adapter.VideoGridAdapter;
import com.zennevio.shnorthvideo.base.BaseFragment;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.bean.VideoListResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.event.DeleteVideoEvent;
import com.zennevio.shnorthvideo.event.LikeVideoEvent;
import com.zennevio.shnorthvideo.event.MineRefreshEvent;
import com.zennevio.shnorthvideo.widget.OnRecyclerViewBottomListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人中心子页面，展示个人作品和收藏
 * key 是0表示个人作品，否则表示收藏
 */
public class MineChildFragment extends BaseFragment {

    /**
     * Implemented by the host and called whenever totalCount is reset or updated, so it can fetch
     * getTitle again.
     */
    public interface OnTitleChangeListener {
        void onTitleChange();
    }

    private static final String TAG = "MineChildFragment";
    private String title;
    private RecyclerView rvVideo;
    List<VideoBean> videoBeans = new ArrayList<VideoBean>();
    private VideoGridAdapter adapter;

    private RefreshLayout refreshLayout;
    /**
     * key 0 selects created videos and any other value selects liked ones. beQueryId is the user
     * whose videos are queried.
     */
    private int pageNo = 1, pageSize = 10, totalCount = 0, key, beQueryId = 0;

    private OnTitleChangeListener onTitleChangeListener;

    /**
     * Leaves title null, key and beQueryId 0, and no listener. The framework uses this constructor
     * when it re-creates the fragment, so such an instance lists created videos for user id 0.
     */
    public MineChildFragment() {
    }

    /**
     * The totalCount given here is shown by getTitle only until initData runs refreshList, which
     * sets it to 0.
     */
    public MineChildFragment(String title, int key, OnTitleChangeListener onTitleChangeListener,
                             int beQueryId, int totalCount) {
        this.title = title;
        this.key = key;
        this.beQueryId = beQueryId;
        this.totalCount = totalCount;
        this.onTitleChangeListener = onTitleChangeListener;
    }

    @Override
    protected void findViews(View view) {
        rvVideo = view.findViewById(R.id.rvVideo);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                videoBeans = new ArrayList<VideoBean>();
                pageNo = 1;
                totalCount = 0;
                refreshList();
                requestVideoList(pageNo, pageSize);
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // pageSize is 9 after refreshList. With totalCount 20, pages 2 and 3 are fetched,
                // then 3 * 9 >= 20 stops further requests.
                if (pageNo * pageSize >= totalCount) {
                    refreshlayout.finishLoadMore(1000);
                    ToastUtils.toast(getContext(), "没有更多了");
                } else {
                    pageNo++;
                    requestVideoList(pageNo, pageSize);
                }
            }
        });
        // Three columns with 20 px of spacing between items and none at the outer edges.
        rvVideo.addItemDecoration(new GridSpacingItemDecoration(3, 20, false));
    }

    @Override
    protected void setListeners() {
        // Same end-of-data check as the footer, but it only shows a toast because there is no
        // footer to close.
        rvVideo.addOnScrollListener(new OnRecyclerViewBottomListener() {
            @Override
            public void onBottom() {
                if (pageNo * pageSize >= totalCount) {
                    ToastUtils.toast(getContext(), "没有更多了");
                } else {
                    pageNo++;
                    requestVideoList(pageNo, pageSize);
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_mine_video;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Resets paging and the adapter before the first request, so page 1 starts from an empty
        // grid.
        refreshList();
        requestVideoList(pageNo, pageSize);
    }

    @Subscribe
    public void onMineRefreshEvent(MineRefreshEvent event) {
        // Refresh events reload only the created list. A liked list ignores them.
        if (key == 0) {//个人作品
            refreshList();
            requestVideoList(pageNo, pageSize);
        }
    }

    @Subscribe
    public void onMineVideoEvent(DeleteVideoEvent event) {
        if (key == 0) {//个人作品
            refreshList();
            requestVideoList(pageNo, pageSize);
        }
    }

    @Subscribe
    public void onLikeVideoEvent(LikeVideoEvent event) {
        // Like events reload only the liked list, because the created list does not depend on
        // likes.
        if (key != 0) {//收藏
            refreshList();
            requestVideoList(pageNo, pageSize);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    public String getTitle() {
        // Appends a space and the current count to the title, so 12 loaded results give the title
        // followed by " 12". Before any reply the count is 0.
        return title + " " + totalCount;
    }

    private void requestVideoList(int pageNo, int pageSize) {
        // A page 1 request empties the local list and count first, so a refresh never keeps old
        // entries.
        if (pageNo == 1) {
            videoBeans.clear();
            totalCount = 0;
        }
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("userId", String.valueOf(Constant.USER_ID));
        // The same beQueryId is sent under a different parameter name depending on key, which
        // switches between created and liked videos.
        map.put(key == 0 ? "createUserId" : "likeUserId", String.valueOf(beQueryId));
        // As in the other paged lists, the pageNo seen inside these callbacks is the requested
        // page, while MineChildFragment.this.pageNo is the live field.
        AtmosHttp.getInstance().get(Api.QUERY_VIDEO_LIST,
                map,
                VideoListResponse.class,
                new HttpCallback<VideoListResponse>() {
                    @Override
                    public void onSuccess(VideoListResponse videoListResponse) {
                        if (pageNo == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (videoListResponse.getCode() == 0) {
                            if (videoListResponse.getData() != null) {
                                videoBeans = videoListResponse.getData().getPageData();
                                totalCount = videoListResponse.getData().getTotalCount();
                                // The reply's page goes to the adapter's addList. Its non-null
                                // return becomes videoBeans, which the click listener sends on to
                                // MineVideoActivity.
                                List<VideoBean> addedVideos = adapter.addList(videoBeans);
                                if (addedVideos != null) {
                                    videoBeans = addedVideos;
                                }
                                // Called after totalCount is updated, so the host reads the new
                                // count from getTitle.
                                if (onTitleChangeListener != null) {
                                    onTitleChangeListener.onTitleChange();
                                }
                            }
                        } else {
                            // A failed load-more page is asked for again at the next load-more.
                            if (pageNo != 1 && MineChildFragment.this.pageNo == pageNo) MineChildFragment.this.pageNo--;
                            ToastUtils.toast(getActivity(), key == 0 ? "获取作品列表失败" : "获取收藏列表失败");
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (pageNo == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                            // Steps the page back only if no reset or newer request has changed
                            // the field, so the failed page is requested again next time.
                            if (MineChildFragment.this.pageNo == pageNo) MineChildFragment.this.pageNo--;
                        }
                        ToastUtils.toast(getActivity(), "网络连接失败");
                    }
                }, null);
    }

    /**
     * Uses 9 per page so a page fills three rows of the three-column grid. Notifying the listener
     * here makes the title show 0 until data arrives.
     */
    private void refreshList() {
        pageNo = 1;
        pageSize = 9;
        totalCount = 0;
        if (onTitleChangeListener != null) {
            onTitleChangeListener.onTitleChange();
        }
        videoBeans = new ArrayList<VideoBean>();
        adapter = new VideoGridAdapter(getActivity(), videoBeans, onVideoItemClickListener);
        rvVideo.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvVideo.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvVideo.setAdapter(adapter);
    }

    /**
     * Hands MineVideoActivity the paging state, the list filter, the tapped position and the
     * loaded videos, so the opened screen can continue from the same page.
     */
    private VideoGridAdapter.OnVideoItemClickListener onVideoItemClickListener
            = new VideoGridAdapter.OnVideoItemClickListener() {
        @Override
        public void onVideoItemClick(int position) {
            Intent intent = new Intent(getActivity(), MineVideoActivity.class);
            intent.putExtra("key", key);//键，判断是个人作品还是收藏，0是个人作品，否则是收藏
            intent.putExtra("beQueryId",beQueryId);//被查询者的ID
            intent.putExtra("position", position);
            intent.putExtra("pageNo", pageNo);
            intent.putExtra("pageSize", pageSize);
            intent.putExtra("totalCount", totalCount);
            intent.putExtra("videos", (Serializable) videoBeans);
            startActivity(intent);
        }
    };

    /**
     * Splits spacing across columns so the gap between neighbours is always spacing. Without
     * edges, with spanCount 3 and spacing 20: column 0 gets left 0 and right 14, column 1 gets
     * left 6 and right 7, and column 2 gets left 13 and right 0. Each inner gap is 14 + 6 or 7 +
     * 13, which is 20.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private boolean includeEdge;
        private int spacing;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // 对应item的position
            int column = position % spanCount; // 列
            if (includeEdge) {
                // 设置每一个item左右的边距
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // 第一行设置top距离
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                // 每一行之间的距离
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Only rows after the first get a top gap, so the first row sits flush with the
                // top of the list.
                if (position >= spanCount) {
                    // 每一行之间的距离
                    outRect.top = spacing;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        EventBus.getDefault().unregister(this);
    }

}
