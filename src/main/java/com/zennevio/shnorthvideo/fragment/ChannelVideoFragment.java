/*
 * Plays a category's videos in the shared video-list screen from BaseVideoFragment. It starts at a
 * given item and pages through the same video-list query as the channel list. The list and paging
 * state come in through the constructor. Paging is turned off when no category id is set, which
 * includes creation through the no-argument constructor.
 */
package com.zennevio.shnorthvideo.fragment;

import android.os.Bundle;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.bean.VideoListResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.db.PlayRecordDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class ChannelVideoFragment extends BaseVideoFragment {
    private String categoryId;

    public ChannelVideoFragment() {
    }

    public ChannelVideoFragment(int index, int pageNo, int pageSize, int totalCount, List<VideoBean> videoBeans, String categoryId) {
        this.mCurrentPosition = index;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
        this.videoBeans = videoBeans;
        this.categoryId = categoryId;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without a category id no further pages can be requested, so refresh and load-more are
        // disabled and only the given list is shown.
        if (categoryId == null) {
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableRefresh(false);
        }

        playRecordDao = new PlayRecordDao(getContext());
        initList();
        // Opens on the item that was tapped.
        rv.scrollToPosition(mCurrentPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // The player factory is set to the Exo2 manager on every resume, before playback resumes.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    protected void requestVideoList(int pageNo, int pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("pageNo", String.valueOf(pageNo));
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

    @Override
    protected String getRecordType() {
        return "channel";
    }

    /**
     * Raises the current item's shown reply count by one, starting from its stored count.
     */
    public void replyPlusOne() {
        refreshReplyCount(mCurrentPosition, videoBeans.get(mCurrentPosition).getReplyCount() + 1);
    }

    public int getCurrentId() {
        return videoBeans.get(mCurrentPosition).getId();
    }
}
