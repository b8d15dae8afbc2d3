/*
 * Runs the recommended-video feed, requesting pages with the recommend flag and playing from the
 * first item the first time the page is shown. Playback pauses and resumes with the page's
 * visibility rather than with onResume. Follow changes posted on EventBus update every loaded
 * video by the same creator.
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 推荐fragment
 */
public class RecommendVideoFragment extends BaseVideoFragment {

    public RecommendVideoFragment() {
    }

    /**
     * The title text is kept in the base class field.
     */
    public RecommendVideoFragment(String titleText) {
        this.titleText = titleText;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Base setup runs first, then the fragment registers for FollowEvent.
        super.initData(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        isVisible = true;
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);//EXO模式
        // hasStartPlay makes the automatic start from item 0 happen once; if no videos have loaded
        // yet, it waits for a later visibility change.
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
        // Pauses the player whenever the page is hidden.
        isVisible = false;
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void requestVideoList(int pageNo, int pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        // Asks the server for the recommended feed instead of a filtered list.
        params.put("enableRecommend", "1");
        params.put("pageSize", String.valueOf(pageSize));
        params.put("userId", String.valueOf(Constant.USER_ID));
        AtmosHttp.getInstance().get(Api.QUERY_VIDEO_LIST, params, VideoListResponse.class, new HttpCallback<VideoListResponse>() {
            @Override
            public void onSuccess(VideoListResponse videoListResponse) {
                handleVideoListResponse(videoListResponse);
            }

            @Override
            public void onFailed() {
                handleVideoListFailed(pageNo);
            }
        }, null);
    }

    @Subscribe
    public void onFollowEvent(FollowEvent followEvent) {
        // Checks every loaded item, since one creator can have several videos in the feed.
        for (int i = 0; i < videoBeans.size(); i++) {
            if (followEvent.getId() == videoBeans.get(i).getCreator().getId()) {
                refreshFollowed(i, followEvent.isFollowed());
            }
        }
    }

    @Override
    protected String getRecordType() {
        // Tag stored with play records from this screen.
        return "recommend";
    }
}
