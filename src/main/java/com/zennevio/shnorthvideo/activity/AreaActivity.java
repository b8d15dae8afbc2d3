/*
 * First of two screens for choosing a region. It loads the region list from the bundled area.json
 * asset into the adapter, and tapping a row sends that region's children to AreaNextActivity,
 * waiting for a result. When that screen returns RESULT_OK, this one also sets RESULT_OK and
 * finishes, so the choice passes back to whatever opened this screen. findViews must build the
 * adapter before initData fills it.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.zennevio.atmos_util.DisplayUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.adapter.AreaAdapter;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.AreaBean;
import com.zennevio.shnorthvideo.util.JsonUtils;
import com.zennevio.shnorthvideo.widget.SpaceItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends BaseActivity {
    /**
     * Request code that identifies the AreaNextActivity launch in onActivityResult.
     */
    private static final int REQUEST_MODIFY_AREA = 0x00005;

    private RecyclerView rvArea;
    private TextView tvArea;
    private LinearLayout llBack;
    private AreaAdapter adapter;
    /**
     * Given to the adapter when it is built; onItemClick looks up the tapped region here by
     * adapter position, so its entries must line up with the rows the adapter shows.
     */
    private List<AreaBean> areas = new ArrayList<>();

    @Override
    protected int getContentView() {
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
        // Gives the status bar a white background with dark icons so the icons stay readable, and
        // keeps the rlTop bar clear of the status bar.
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
        // Row spacing is given in dp and converted to pixels for the screen's density.
        rvArea.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dpToPx(this, 1), (int) DisplayUtils.dpToPx(this, 0), 0, 0));
        adapter = new AreaAdapter(this, areas, onItemClickLitener);
        // Tells RecyclerView that content changes do not change its own size, so it can skip a
        // full relayout.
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
        // Reads the region tree from the area.json asset and parses it into AreaBean objects, each
        // of which carries its child regions.
        String json = JsonUtils.getJson(this, "area.json");
        List<AreaBean> areaBeans = JsonUtils.parseJson(json, AreaBean.class);
        adapter.addList(areaBeans);
    }

    private AreaAdapter.OnItemClickLitener onItemClickLitener = new AreaAdapter.OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(AreaActivity.this, AreaNextActivity.class);
            Bundle bundle = new Bundle();
            // The children list is cast to Serializable so it fits in the Bundle; AreaNextActivity
            // reads it back under the same "areasNext" key.
            bundle.putSerializable("areasNext", (Serializable) areas.get(position).getChildren());
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_MODIFY_AREA);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick in AreaNextActivity closes this screen; backing out leaves the
        // user here to choose again.
        if (resultCode == RESULT_OK){
            if (REQUEST_MODIFY_AREA == requestCode){
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
