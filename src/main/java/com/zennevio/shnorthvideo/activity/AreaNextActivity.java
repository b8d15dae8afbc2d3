/*
 * Second region-picking screen. It shows the child regions passed in the "areasNext" extra, and
 * tapping one posts an update of the current user's city code to the server. On success code 0
 * with data, it stores the returned city code and the tapped label in Constant and posts a
 * UserEvent on EventBus. It then returns RESULT_OK and finishes, which makes AreaActivity finish
 * too. A non-zero code or a network failure shows a toast and keeps this screen open.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.DisplayUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.adapter.AreaNextAdapter;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.AreaBean;
import com.zennevio.shnorthvideo.bean.UserDetailResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.event.UserEvent;
import com.zennevio.shnorthvideo.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AreaNextActivity extends BaseActivity {
    private RecyclerView rvArea;
    private TextView tvArea;
    private LinearLayout llBack;
    private AreaNextAdapter adapter;
    /**
     * Replaced by the list from the intent in initData; the click handler looks up entries here by
     * position, so this must hold the same entries the adapter shows.
     */
    private List<AreaBean.AreaNext> areasNext = new ArrayList<>();

    @Override
    protected int getContentView() {
        // Reuses AreaActivity's layout, so rlTop, tvArea, llBack and rvArea all resolve in the
        // same file.
        return R.layout.activity_area;
    }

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
    protected void findViews() {
        tvArea = findViewById(R.id.tvArea);
        llBack = findViewById(R.id.llBack);
        rvArea = findViewById(R.id.rvArea);
        rvArea.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dpToPx(this, 1), (int) DisplayUtils.dpToPx(this, 0), 0, 0));
        adapter = new AreaNextAdapter(this, areasNext, onItemClickLitener);
        rvArea.setHasFixedSize(true);
        rvArea.setLayoutManager(new LinearLayoutManager(this));
        rvArea.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        if (intent != null) {
            // Unchecked cast of the serialized children list; if the extra is missing, this is
            // null, and null is passed to the adapter.
            areasNext = (List<AreaBean.AreaNext>) intent.getSerializableExtra("areasNext");
            adapter.addList(areasNext);
        }
    }

    private AreaNextAdapter.OnItemClickLitener onItemClickLitener = new AreaNextAdapter.OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            // Sends the tapped region's value as the city code; the position is kept so the label
            // can be looked up after the server replies.
            changeArea(areasNext.get(position).getValue(), position);
        }
    };

    private void changeArea(String cityCode, int position) {
        // For a user id of 42 this is USER_DETAIL + "42/update?cityCode=" + value; the value is
        // added as it is, with no URL encoding.
        String url = Api.USER_DETAIL + Constant.USER_ID + "/update?cityCode=" + cityCode;
        AtmosHttp.getInstance().post(url, null, UserDetailResponse.class, new HttpCallback<UserDetailResponse>() {
            @Override
            public void onSuccess(UserDetailResponse response) {
                // If the code is 0 but the data is null, nothing happens: no toast, and the screen
                // stays open.
                if (response.getCode() == 0) {
                    if (response.getData() != null) {
                        // The city code comes from the server response, while the label comes from
                        // the local list at the tapped position.
                        Constant.CITY_CODE = response.getData().getCityCode();
                        Constant.CITY_LABEL = areasNext.get(position).getLabel();
                        // Lets UserEvent subscribers react to the changed region before this
                        // screen closes.
                        EventBus.getDefault().post(new UserEvent(60004));
                        // RESULT_OK is what makes AreaActivity finish as well.
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    ToastUtils.toast(getActivity(), "更改地区失败");
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }
}
