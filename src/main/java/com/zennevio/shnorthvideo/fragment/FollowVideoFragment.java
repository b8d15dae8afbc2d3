/*
 * Plays a paged feed of videos from followed accounts, built on BaseVideoFragment's list, paging
 * and player state. It is registered with EventBus from initData until onDestroy, and a
 * FollowEvent resets the feed to page 1 and reloads it. Becoming visible selects the Exo2 player
 * manager, starts the first video once the list has items, and resumes the player. Becoming
 * invisible pauses it.
 */
package com.zennevio.shnorthvideo.fragment;

import android.os.Bundle;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.shnorthvideo.bean.VideoListResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.event.FollowEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class FollowVideoFragment extends BaseVideoFragment {

    public FollowVideoFragment() {
    }

    /**
     * The title is kept in the inherited titleText; HomeFragment passes "关注".
     */
    public FollowVideoFragment(String title) {
        titleText = title;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        isVisible = true;
        // Set again on each showing rather than once, so this feed plays with Exo2PlayerManager
        // whatever manager was chosen before.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        // hasStartPlay limits autoplay of item 0 to the first showing with a non-empty list; later
        // showings only resume the player.
        if (!hasStartPlay && videoBeans != null && videoBeans.size() > 0) {
            hasStartPlay = true;
            startPlay(0);
        }
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        isVisible = false;
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    protected String getRecordType() {
        return "follow";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void requestVideoList(final int pageNo, int pageSize) {
        Map<String, String> param = new HashMap<>();
        param.put("pageNo", String.valueOf(pageNo));
        param.put("pageSize", String.valueOf(pageSize));
        param.put("userId", String.valueOf(Constant.USER_ID));
        AtmosHttp.getInstance().get(Api.QUERY_FOLLOW_VIDEO_LIST, param, VideoListResponse.class, new HttpCallback<VideoListResponse>() {
            @Override
            public void onSuccess(VideoListResponse videoListResponse) {
                handleVideoListResponse(videoListResponse);
            }

            @Override
            public void onFailed() {
                // pageNo is passed on so the base class's failure handling knows which page
                // failed.
                handleVideoListFailed(pageNo);
            }
        }, null);
    }

    @Subscribe
    public void onFollowEvent(FollowEvent followEvent) {
        videoBeans = new ArrayList<>();
        mCurrentPosition = 0;
        pageNo = 1;
        totalCount = 0;
        initList();
        requestVideoList(pageNo, pageSize);
    }
}
