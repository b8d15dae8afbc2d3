/*
 * Hosts the channel screen: a title, a search entry and a ViewPager of category tabs. The tabs do
 * not exist until refreshCategoryData is called with the category list. Each call replaces all
 * pages with one ChannelChildFragment per category and ties the TabLayout to the pager.
 */
package com.zennevio.shnorthvideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zennevio.atmos.base.AtmosFragment;
import com.zennevio.atmos.base.AtmosFragmentPagerAdapter;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.activity.VideoSearchActivity;
import com.zennevio.shnorthvideo.base.BaseFragment;
import com.zennevio.shnorthvideo.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends BaseFragment {
    private static final String TAG = "ChannelFragment";

    private TextView tvTitle;
    private TabLayout tl;
    private ViewPager vp;
    private RelativeLayout rlSearch;

    List<AtmosFragment> fragments = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.fragment_channel;
    }

    @Override
    protected void findViews(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        tl = view.findViewById(R.id.tl);
        vp = view.findViewById(R.id.vp);
        rlSearch = view.findViewById(R.id.rlSearch);
    }

    @Override
    protected void setListeners() {
        // Opens the search screen without passing any data.
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), VideoSearchActivity.class));
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tvTitle.setText("频道");
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Reapplied each time this page becomes visible: the status bar gets dark icons, and the
        // top bar rlTop is laid out below it.
        ImmersionBar.with(this)
                .titleBar(R.id.rlTop)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    public String getTitle() {
        return "频道";
    }

    private void setupViewPager(List<CategoryBean> categoryBeans) {
        // Old pages are dropped before the new ones are built; an empty category list leaves the
        // pager with no pages.
        fragments.clear();
        for (int i = 0; i < categoryBeans.size(); i++) {
            fragments.add(new ChannelChildFragment(categoryBeans.get(i)));
        }

        AtmosFragmentPagerAdapter adapter = new AtmosFragmentPagerAdapter(getChildFragmentManager(), fragments);
        vp.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so their loaded lists are
        // not recreated on nearby swipes.
        vp.setOffscreenPageLimit(3);
        tl.setupWithViewPager(vp);
    }

    public void refreshCategoryData(List<CategoryBean> categoryBeans) {
        setupViewPager(categoryBeans);
    }
}
