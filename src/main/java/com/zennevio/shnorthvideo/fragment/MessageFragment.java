/*
 * Shows the current user's notices as a paged list with pull-to-refresh and load-more. Each time
 * the fragment becomes visible, on a refresh, and on a NoticeReadEvent whose flag is false,
 * initList installs a fresh adapter over an empty list and getNoticeList fetches page 1. Load-more
 * asks for the next page while pageNo * pageSize is below the last totalCount. Each page is passed
 * to the adapter's addList, and notices is set to the list it returns, so click positions index
 * that list. Clicking an unread notice first posts a read request through readNotice, while a read
 * notice opens NoticeVideoActivity directly.
 */
package com.zennevio.shnorthvideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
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
import com.zennevio.shnorthvideo.activity.NoticeVideoActivity;
import com.zennevio.shnorthvideo.adapter.NoticeAdapter;
import com.zennevio.shnorthvideo.base.BaseFragment;
import com.zennevio.shnorthvideo.bean.GetNoticeResponse;
import com.zennevio.shnorthvideo.bean.readNoticeResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.event.NoticeReadEvent;
import com.zennevio.shnorthvideo.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageFragment extends BaseFragment {

    private static final String TAG = "MessageFragment";
    private TextView tvTitle;
    private RecyclerView rv;

    /**
     * Reassigned on every successful reply: first to the page data, then to the list returned by
     * addList when that is not null. The click listener reads rows from it by adapter position.
     */
    List<GetNoticeResponse.DataBean.NoticeBean> notices = new ArrayList<GetNoticeResponse.DataBean.NoticeBean>();

    private NoticeAdapter noticeAdapter;

    private RefreshLayout refreshLayout;
    /**
     * pageNo is the last page requested and totalCount is the total from the last successful
     * reply; together they decide whether load-more sends a request.
     */
    private int pageNo = 1, pageSize = 10, totalCount;

    @Override
    protected void findViews(View view) {
        rv = view.findViewById(R.id.rv);
        tvTitle = view.findViewById(R.id.tvTitle);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // The reset here is repeated inside initList, which also swaps in a new adapter, so the
        // old rows disappear before page 1 arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                notices = new ArrayList<GetNoticeResponse.DataBean.NoticeBean>();
                pageNo = 1;
                totalCount = 0;
                initList();
                getNoticeList(pageNo, pageSize);
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With pageSize 10 and totalCount 25, load-more fetches pages 2 and 3, then 3 * 10
                // >= 25 stops it. Before the first reply, totalCount is 0, so no page is
                // requested.
                if (pageNo * pageSize >= totalCount) {
                    // Closes the footer after a 1000 ms delay, because no request will finish it.
                    refreshlayout.finishLoadMore(1000);
                    ToastUtils.toast(getContext(),"没有更多了");
                } else {
                    pageNo++;
                    getNoticeList(pageNo, pageSize);
                }
            }
        });
        // Both spacing values are 1 dp converted to pixels for the current screen.
        rv.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dpToPx(getActivity(), 1),
                (int) DisplayUtils.dpToPx(getActivity(), 1), 0, 0));
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy so the subscriber is released with the fragment.
        EventBus.getDefault().register(this);
        tvTitle.setText("消息");
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Makes rlTop the title bar under the status bar and switches the status bar to dark text
        // for this page.
        ImmersionBar.with(this).titleBar(R.id.rlTop).statusBarDarkFont(true).init();
        // Every time the fragment becomes visible it drops the loaded pages and starts again from
        // page 1.
        initList();
        getNoticeList(pageNo, pageSize);
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    /**
     * A notice with id -1 does nothing, and one with videoId 0 only shows a toast. An unread
     * notice (isRead 0) goes through readNotice first, and any other notice opens the video screen
     * at once.
     */
    private NoticeAdapter.OnItemClickListener onItemClickListener = new NoticeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (notices.get(position).getId() == -1) {
                return;
            }
            if (notices.get(position).getVideoId() == 0) {
                LogUtils.e("Notice VideoId:" + notices.get(position).getVideoId());
                ToastUtils.toast(getActivity(), "该消息无详情");
                return;
            }
            if (notices.get(position).getIsRead() == 0) {
                readNotice(notices.get(position).getId(), position);
            } else {
                Intent intent = new Intent(getActivity(), NoticeVideoActivity.class);
                intent.putExtra("videoId", notices.get(position).getVideoId());
                // This branch is reached only when isRead is not 0, so "hasRead" is always true
                // here.
                intent.putExtra("hasRead", notices.get(position).getIsRead() == 0 ? false : true);
                startActivity(intent);
            }
        }
    };

    /**
     * Replaces the adapter and the backing list on each call, so rows shown earlier are discarded
     * rather than cleared in place.
     */
    private void initList() {
        pageNo = 1;
        pageSize = 10;
        totalCount = 0;

        notices = new ArrayList<GetNoticeResponse.DataBean.NoticeBean>();
        noticeAdapter = new NoticeAdapter(getActivity(), notices, onItemClickListener);

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(noticeAdapter);
    }

    /**
     * The parameters shadow the fields of the same name. Inside the callbacks, pageNo is the page
     * this request asked for, and MessageFragment.this.pageNo is the current field, which may have
     * moved since.
     */
    private void getNoticeList(int pageNo, int pageSize) {
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("userId", String.valueOf(Constant.USER_ID));
        AtmosHttp.getInstance().get(Api.GET_NOTICE,
                map,
                GetNoticeResponse.class,
                new HttpCallback<GetNoticeResponse>() {
                    @Override
                    public void onSuccess(GetNoticeResponse getNoticeResponse) {
                        // Page 1 comes from a refresh or a reload, so the header is closed; later
                        // pages come from load-more, so the footer is closed.
                        if (pageNo == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (getNoticeResponse.getCode() == 0) {
                            if (getNoticeResponse.getData() != null) {
                                notices = getNoticeResponse.getData().getPageData();
                                totalCount = getNoticeResponse.getData().getTotalCount();
                                // Appending goes through the adapter. Its return value, when not
                                // null, becomes the list the click listener reads.
                                List<GetNoticeResponse.DataBean.NoticeBean> addedNotices = noticeAdapter.addList(notices);
                                if (addedNotices != null) {
                                    notices = addedNotices;
                                }
                            }
                        } else {
                            // On a non-zero code the indicator is already finished above and the
                            // list is left as it was. A failed load-more page is asked for again
                            // at the next load-more.
                            if (pageNo != 1 && MessageFragment.this.pageNo == pageNo) MessageFragment.this.pageNo--;
                            ToastUtils.toast(getActivity(), "消息获取失败");
                        }
                    }

                    @Override
                    public void onFailed() {
                        // The field is stepped back only if it still equals the failed page, so a
                        // refresh that reset it to 1 in the meantime is not undone. For example,
                        // load-more raises pageNo from 2 to 3, the request fails, and pageNo drops
                        // back to 2 so the next load-more asks for page 3 again.
                        if (pageNo == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                            if (MessageFragment.this.pageNo == pageNo) MessageFragment.this.pageNo--;
                        }
                        ToastUtils.toast(getActivity(), "网络连接失败");
                    }
                }, null);
    }

    /**
     * Posts to Api.READ_NOTICE followed by the id and "/read", with no parameters. The video
     * screen opens only if the reply code is 0.
     */
    private void readNotice(int id, int position) {
        // The notice is taken at click time: the list may be rebuilt before the reply.
        GetNoticeResponse.DataBean.NoticeBean notice = notices.get(position);
        AtmosHttp.getInstance().post(Api.READ_NOTICE + "" + id + "/read",
                null,
                readNoticeResponse.class,
                new HttpCallback<readNoticeResponse>() {
                    @Override
                    public void onSuccess(readNoticeResponse readNoticeResponse) {
                        if (readNoticeResponse.getCode() == 0) {//未读改成已读成功
                            Intent intent = new Intent(getActivity(), NoticeVideoActivity.class);
                            // videoId and isRead come from the notice taken at click time.
                            // "hasRead" follows the stored isRead flag.
                            intent.putExtra("videoId", notice.getVideoId());
                            // readNotice is called only for a notice whose isRead was 0 at click
                            // time, so this is false unless that object's flag changed before the
                            // reply.
                            intent.putExtra("hasRead", notice.getIsRead() == 0 ? false : true);
                            startActivity(intent);
                        } else {
                            ToastUtils.toast(getActivity(), "更改消息阅读状态失败");
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (pageNo == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        ToastUtils.toast(getActivity(), "网络连接失败");
                    }
                }, null);
    }

    @Override
    public String getTitle() {
        return "消息";
    }

    /**
     * Reloads from page 1 only when the event's hasRead flag is false. Events with a true flag
     * leave the list unchanged.
     */
    @Subscribe
    public void onNoticeReadEvent(NoticeReadEvent event) {
        if (!event.isHasRead()) {
            initList();
            getNoticeList(pageNo, pageSize);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the default EventBus would keep delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
