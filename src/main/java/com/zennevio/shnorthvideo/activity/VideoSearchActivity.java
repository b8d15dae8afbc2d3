/*
 * Searches videos by keyword and shows the results in a paged list. The keyboard's search action
 * resets paging and loads page 1. Reaching the bottom of the list loads the next page while pageNo
 * * pageSize is below the server's total count. Each loaded page is handed to the adapter with the
 * keyword, and the list it returns becomes videoBeans, which item clicks index into to open
 * SearchResultActivity with the chosen bean.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.util.KeyboardUtils;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.DisplayUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.adapter.VideoSearchAdapter;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.bean.VideoListResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.widget.OnRecyclerViewBottomListener;
import com.zennevio.shnorthvideo.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSearchActivity extends BaseActivity {
    private RecyclerView rv;
    private EditText etSearch;
    private TextView tvExit;
    /**
     * Holds the list that item clicks look up by position; after each loaded page it is replaced
     * with what the adapter's addList returns.
     */
    List<VideoBean> videoBeans = new ArrayList<>();
    private VideoSearchAdapter adapter;
    /**
     * Paging state: pageNo is the last requested page and totalCount is the server's total, which
     * stays 0 until the first successful response.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int totalCount;
    /**
     * Keyword of the current search, kept so that later pages repeat the same query.
     */
    private String keyWord = "";

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorWhite)
                .titleBar(R.id.rlTop)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_video_search;
    }

    @Override
    protected void findViews() {
        rv = findViewById(R.id.rv);
        etSearch = findViewById(R.id.etSearch);
        tvExit = findViewById(R.id.tvExit);
        // The search field receives focus and the keyboard as soon as the screen opens.
        showSoftInputFromWindow(etSearch);
        rv.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dpToPx(getActivity(), 10), (int) DisplayUtils.dpToPx(getActivity(), 0), 0, 0));
    }

    @Override
    protected void setListeners() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Each new search restarts paging at page 1 with a total of 0.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 搜索
                    pageNo = 1;
                    pageSize = 10;
                    totalCount = 0;
                    videoBeans.clear();
                    requestVideoList(1, pageSize);
                    KeyboardUtils.hideSoftInput(etSearch);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rv.addOnScrollListener(new OnRecyclerViewBottomListener() {
            @Override
            public void onBottom() {
                // With pageSize 10 and totalCount 25: at pageNo 2, 20 < 25, so page 3 loads; at
                // pageNo 3, 30 >= 25, so only the toast shows. Before any search totalCount is 0,
                // so reaching the bottom only shows the toast.
                if (pageNo * pageSize >= totalCount) {
                    ToastUtils.toast(VideoSearchActivity.this, "没有更多了");
                    return;
                }
                pageNo++;
                requestVideoList(pageNo, pageSize);
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        initList();
    }

    private void initList() {
        pageNo = 1;
        pageSize = 10;
        totalCount = 0;
        videoBeans = new ArrayList<>();
        // The cast holds because videoBeans was just created as an ArrayList.
        adapter = new VideoSearchAdapter((ArrayList<VideoBean>) videoBeans, this, onItemClickLitener);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    /**
     * The parameters shadow the fields of the same name, so the failure callback must reach the
     * field through VideoSearchActivity.this.
     */
    private void requestVideoList(int pageNo, int pageSize) {
        String waitingText = "正在搜索中，请稍候";
        if (pageNo != 1)
            waitingText = "加载中";
        // The keyword is read from the field only for a new search (page 1), so later pages keep
        // the query of the results they are appended to.
        if (pageNo == 1)
            keyWord = etSearch.getText().toString().trim();
        // 发送搜索请求
        showWaiting(waitingText);
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("keyword", keyWord);
        AtmosHttp.getInstance().get(Api.QUERY_VIDEO_LIST, map, VideoListResponse.class, new HttpCallback<VideoListResponse>() {
            @Override
            public void onSuccess(VideoListResponse videoListResponse) {
                dismissWaiting();
                if (videoListResponse.getCode() == 0) {
                    // With null data nothing changes; the waiting dialog has already been closed.
                    if (videoListResponse.getData() == null) {
                        return;
                    }
                    videoBeans = videoListResponse.getData().getPageData();
                    // The empty-result toast appears for any page, including a later page that
                    // came back empty.
                    if (videoBeans.size() == 0) {
                        ToastUtils.toast(VideoSearchActivity.this, "没有搜索到相关内容");
                    }
                    totalCount = videoListResponse.getData().getTotalCount();
                    // When addList returns null, videoBeans keeps only this page's items.
                    List<VideoBean> beans = adapter.addList(videoBeans, keyWord);
                    if (beans != null) {
                        videoBeans = beans;
                    }

                }
            }

            @Override
            public void onFailed() {
                dismissWaiting();
                // The page was not loaded, so the next bottom scroll asks for it again.
                VideoSearchActivity.this.pageNo--;
                ToastUtils.toast(VideoSearchActivity.this, "网络连接失败");
            }
        }, null);
    }

    private VideoSearchAdapter.OnItemClickLitener onItemClickLitener = new VideoSearchAdapter.OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(getActivity(), SearchResultActivity.class);
            // position indexes videoBeans, so it relies on that list having the adapter's order.
            intent.putExtra("videoBean", videoBeans.get(position));
            startActivity(intent);
        }
    };

    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Asks the window to show the keyboard whenever it gains focus, which works together with
        // the focus request above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }


}
