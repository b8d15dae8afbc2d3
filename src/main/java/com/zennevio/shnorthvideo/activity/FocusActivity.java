/*
 * Builds the page through BaseActivity's hooks. findViews binds the back button, the tab strip and
 * the pager, and setListeners makes the back button finish the activity. initData fills the pager
 * with a follow fragment and a fans fragment, each given this activity as its title listener. When
 * a fragment calls onTitleChange, the pager adapter is refreshed.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zennevio.atmos.base.AtmosFragment;
import com.zennevio.atmos.base.AtmosFragmentPagerAdapter;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.fragment.FansFragment;
import com.zennevio.shnorthvideo.fragment.FocusFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * My follows and my fans as two tabs. The "pageIndex" extra picks the first tab shown (0 follows,
 * 1 fans).
 */
public class FocusActivity extends BaseActivity implements FocusFragment.OnFocusTitleChangeListener, FansFragment.OnFansTitleChangeListener {

    private LinearLayout llBack;
    private TabLayout tl;
    private ViewPager vp;
    private AtmosFragmentPagerAdapter pagerAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_focus;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // The status bar is white with dark icons. titleBar(R.id.rlTop) keeps that top bar below
        // the status bar.
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorWhite)
                .titleBar(R.id.rlTop)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void findViews() {
        llBack = findViewById(R.id.llBack);
        tl = findViewById(R.id.tl);
        vp = findViewById(R.id.vp);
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
        List<AtmosFragment> fragments = new ArrayList<>();
        // -1 makes both lists show the logged-in user.
        fragments.add(new FocusFragment(this, -1));
        fragments.add(new FansFragment(this, -1));
        pagerAdapter = new AtmosFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        vp.setAdapter(pagerAdapter);
        // The limit equals the fragment count (2), so neither page is destroyed while off screen
        // and both can still update their titles.
        vp.setOffscreenPageLimit(fragments.size());
        // The tabs are created from the adapter's page titles, so this call must come after
        // setAdapter.
        tl.setupWithViewPager(vp);
        // This runs after setup so the tab and the page agree. ViewPager clamps a value outside
        // 0..1 to the nearest page.
        vp.setCurrentItem(intent.getIntExtra("pageIndex", 0));
    }

    @Override
    public void onTitleChange() {
        // Redraws the tab labels ("关注 N", "粉丝 N") from the fragments' getTitle().
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
