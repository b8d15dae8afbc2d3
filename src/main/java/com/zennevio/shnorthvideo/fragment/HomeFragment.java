/*
 * Hosts the home page: a TabLayout tied to a ViewPager, with the follow feed at tab 0 and the
 * recommended feed at tab 1, opening on tab 1. Visibility changes of this fragment reach only the
 * child on the selected tab, through onChildVisible and onChildInvisible. Each time the page
 * becomes visible it also reads the current user's stored play records from PlayRecordDao and
 * posts them to the server. The DAO is created lazily on the first showing and closed in
 * onDestroy.
 */
package com.zennevio.shnorthvideo.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.zennevio.atmos.base.AtmosFragment;
import com.zennevio.atmos.base.AtmosFragmentPagerAdapter;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseFragment;
import com.zennevio.shnorthvideo.bean.AddPlayRecordRequest;
import com.zennevio.shnorthvideo.bean.BaseResponse;
import com.zennevio.shnorthvideo.bean.PlayRecord;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.db.PlayRecordDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的Fragment
 */
public class HomeFragment extends BaseFragment {

    private static final String TAG = "HomeFragment";
    private FollowVideoFragment followVideoFragment;
    private RecommendVideoFragment recommendVideoFragment;
    private AtmosFragmentPagerAdapter pagerAdapter;

    /**
     * Null until the first onVisible, hence the null check in onDestroy.
     */
    protected PlayRecordDao playRecordDao;

    private TabLayout tl;
    private ViewPager vp;

    @Override
    protected int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Uses vp and tl, so findViews must have run before initData.
        setupViewPager();
    }

    @Override
    protected void findViews(View view) {
        tl = view.findViewById(R.id.tl);
        vp = view.findViewById(R.id.vp);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        // tl is null before findViews, and the children exist only after setupViewPager, hence the
        // checks; the child on the unselected tab gets no call.
        if (tl != null && tl.getSelectedTabPosition() == 0 && followVideoFragment != null) {
            followVideoFragment.onChildVisible();
        }
        if (tl != null && tl.getSelectedTabPosition() == 1 && recommendVideoFragment != null) {
            recommendVideoFragment.onChildVisible();
        }
        // Locally stored play records for the current user are uploaded each time the home page is
        // shown, through one DAO that onDestroy closes.
        if (playRecordDao == null) {
            playRecordDao = new PlayRecordDao(getContext());
        }
        List<PlayRecord> playRecords = playRecordDao.queryByUserId(String.valueOf(Constant.USER_ID));
        requestAddPlayRecord(playRecords);
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (tl != null && tl.getSelectedTabPosition() == 0 && followVideoFragment != null) {
            followVideoFragment.onChildInvisible();
        }
        if (tl != null && tl.getSelectedTabPosition() == 1 && recommendVideoFragment != null) {
            recommendVideoFragment.onChildInvisible();
        }
    }

    @Override
    public void onDestroy() {
        if (playRecordDao != null) {
            playRecordDao.close();
        }
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return "首页";
    }

    private void setupViewPager() {
        List<AtmosFragment> fragments = new ArrayList<>();
        followVideoFragment = new FollowVideoFragment("关注");
        recommendVideoFragment = new RecommendVideoFragment("推荐");
        fragments.add(followVideoFragment);
        fragments.add(recommendVideoFragment);
        pagerAdapter = new AtmosFragmentPagerAdapter(getChildFragmentManager(), fragments);
        vp.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both child fragments alive instead of letting
        // ViewPager destroy the off-screen one.
        vp.setOffscreenPageLimit(2);
        tl.setupWithViewPager(vp);
        // getTabAt(1) is non-null because setupWithViewPager made one tab per adapter page, two
        // here; tab 1 is the recommended feed.
        tl.getTabAt(1).select();
    }

    private void requestAddPlayRecord(List<PlayRecord> playRecords) {
        // Null or empty means there is nothing to send, so no request is made.
        if (playRecords == null || playRecords.size() == 0) {
            return;
        }
        AtmosHttp.getInstance().post(Api.ADD_PLAY_RECORD,
                new AddPlayRecordRequest(String.valueOf(Constant.USER_ID), playRecords),
                BaseResponse.class, new HttpCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // A non-zero code is dropped silently, with no toast, unlike a network
                        // failure.
                        if (response.getCode() != 0) {
                            return;
                        }
                        // The uploaded records are deleted only after a code 0 response. Records from
                        // a failed upload, or stored while it was in flight, stay and are sent on the
                        // next showing.
                        for (PlayRecord playRecord : playRecords) {
                            playRecordDao.delete(playRecord);
                        }
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.toast(getActivity(), "网络连接失败");
                    }
                }, null);
    }
}
