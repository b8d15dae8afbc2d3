/*
 * Shows one category's videos as a paged list with pull-to-refresh and load-more. initData
 * restores the category from the arguments, builds an empty list with initList and asks for page
 * one. Each reply's page is handed to the adapter, and pageNo and totalCount decide whether
 * load-more asks for another page. A tap opens the player screen with the list and paging state,
 * and the like and collection values it returns are written back into the tapped item.
 */
package com.zennevio.shnorthvideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.DisplayUtils;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.activity.ChannelVideoActivity;
import com.zennevio.shnorthvideo.adapter.ChannelVideoAdapter;
import com.zennevio.shnorthvideo.base.BaseFragment;
import com.zennevio.shnorthvideo.bean.CategoryBean;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.bean.VideoListResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.widget.SpaceItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelChildFragment extends BaseFragment {
    private static final String TAG = "ChannelChildFragment";

    /**
     * Matches the player screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_PLAY_VIDEO = 3;

    private CategoryBean categoryBean;
    private RecyclerView rv;
    private RefreshLayout refreshLayout;
    private ChannelVideoAdapter channelVideoAdapter;

    /**
     * The list the click handler sends and onActivityResult indexes into; it is replaced on each
     * reply.
     */
    List<VideoBean> videoBeans = new ArrayList<>();
    /**
     * Last page asked for, starting at 1; load-more raises it before the request, and a failed
     * load-more lowers it again.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Page total reported by the server; it stays zero until the first successful reply.
     */
    private int totalCount;
    private int index = 0;

    public ChannelChildFragment() {
    }

    /**
     * Pages are built with this constructor. It also keeps the category in the arguments, from which
     * initData reads it back when the system re-creates the page with the no-argument constructor.
     */
    public ChannelChildFragment(CategoryBean categoryBean) {
        this.categoryBean = categoryBean;
        Bundle arguments = new Bundle();
        arguments.putSerializable("categoryBean", categoryBean);
        setArguments(arguments);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_channel_child;
    }

    @Override
    protected void findViews(View view) {
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is rebuilt and the first page requested again, so items from older
                // pages are dropped rather than merged.
                videoBeans = new ArrayList<>();
                pageNo = 1;
                totalCount = 0;
                initList();
                requestVideoList(pageNo, pageSize);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // All pages are loaded once pageNo times pageSize reaches totalCount. With
                // pageSize 10 and totalCount 20, page 2 stops here, while a totalCount of 25 lets
                // page 3 be requested.
                if (pageNo * pageSize >= totalCount) {
                    refreshLayout.finishLoadMore(1000);
                    ToastUtils.toast(getContext(), "没有更多了");
                } else {
                    pageNo++;
                    requestVideoList(pageNo, pageSize);
                }
            }
        });

        // Added here rather than in initList, which runs again on every refresh, so the 10 dp
        // spacing is not stacked once per refresh.
        rv.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dpToPx(getActivity(), 10), (int) DisplayUtils.dpToPx(getActivity(), 10), 0, 0));
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The category is read from the arguments every time, which also covers the page being
        // re-created through the no-argument constructor.
        categoryBean = (CategoryBean) getArguments().getSerializable("categoryBean");
        initList();
        requestVideoList(pageNo, pageSize);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        LogUtils.d(TAG, "category:" + categoryBean.getName());
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        LogUtils.d(TAG, "category:" + categoryBean.getName());
    }

    @Override
    public String getTitle() {
        return categoryBean.getName();
    }

    /**
     * The callbacks use the page number passed in, which shadows the field, to tell a first-page
     * load from a load-more.
     */
    private void requestVideoList(int pageNo, int pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", String.valueOf(categoryBean.getId()));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("userId", String.valueOf(Constant.USER_ID));

        AtmosHttp.getInstance().get(Api.QUERY_VIDEO_LIST, params, VideoListResponse.class, new HttpCallback<VideoListResponse>() {
            @Override
            public void onSuccess(VideoListResponse videoListResponse) {
                // Stops whichever indicator this request started: the refresh header for page one,
                // the load-more footer otherwise.
                if (pageNo == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                if (videoListResponse.getCode() == 0) {
                    if (videoListResponse.getData() != null) {
                        videoBeans = videoListResponse.getData().getPageData();
                        totalCount = videoListResponse.getData().getTotalCount();

                        // If addList returns a list, that list replaces videoBeans; otherwise
                        // videoBeans stays as the bare page from this reply.
                        List<VideoBean> addedVideos = channelVideoAdapter.addList(videoBeans);
                        if (addedVideos != null) {
                            videoBeans = addedVideos;
                        }
                    }
                } else {
                    // A failed load-more page is asked for again at the next load-more.
                    if (pageNo != 1 && ChannelChildFragment.this.pageNo == pageNo) ChannelChildFragment.this.pageNo--;
                    ToastUtils.toast(getActivity(), "视频获取失败");
                }
            }

            @Override
            public void onFailed() {
                if (pageNo == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    // The page is lowered only while the field still equals this request's page,
                    // so a refresh that reset it to 1 in the meantime is not pushed to 0.
                    if (ChannelChildFragment.this.pageNo == pageNo) ChannelChildFragment.this.pageNo--;
                }
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

    /**
     * Resets paging and gives the RecyclerView a new adapter over an empty list; it runs before
     * every first-page request.
     */
    private void initList() {
        pageNo = 1;
        pageSize = 10;
        totalCount = 0;
        videoBeans = new ArrayList<>();
        channelVideoAdapter = new ChannelVideoAdapter(videoBeans, getActivity(), onVideoClickListener);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(channelVideoAdapter);
    }

    /**
     * Created with the fragment, before initList runs, so the adapter is always given this
     * listener.
     */
    private ChannelVideoAdapter.OnVideoClickListener onVideoClickListener = new ChannelVideoAdapter.OnVideoClickListener() {
        @Override
        public void OnVideoClick(int position) {
            Intent intent = new Intent(getActivity(), ChannelVideoActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("pageNo", pageNo);
            intent.putExtra("pageSize", pageSize);
            intent.putExtra("totalCount", totalCount);
            intent.putExtra("categoryId", String.valueOf(categoryBean.getId()));
            // The list is sent whole as a Serializable extra together with pageNo, pageSize and
            // totalCount.
            intent.putExtra("videos", (Serializable) videoBeans);
            index = position;
            startActivityForResult(intent, REQUEST_CODE_PLAY_VIDEO);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PLAY_VIDEO:
                // On RESULT_OK the returned videoBean's liked state and collection count are
                // copied onto the item at index, the position remembered from the tap.
                if (Activity.RESULT_OK == resultCode) {
                    VideoBean videoBean = (VideoBean) data.getSerializableExtra("videoBean");
                    videoBeans.get(index).setLiked(videoBean.isLiked());
                    videoBeans.get(index).setCollectionCount(videoBean.getCollectionCount());
                    channelVideoAdapter.notifyDataSetChanged();
                    channelVideoAdapter.notifyItemChanged(index, "payload");
                }
                break;

            default:
                break;
        }
    }
}
