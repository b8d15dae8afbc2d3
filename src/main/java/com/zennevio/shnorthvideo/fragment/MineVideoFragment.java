/*
 * Plays a user's works or liked videos in the shared player screen of BaseVideoFragment, starting
 * from a page the caller already loaded. Later pages are requested with either a creator filter or
 * a like filter, chosen by key. A like toggle posts LikeVideoEvent on success. When users view
 * their own like list, the toggle removes the item, or closes the screen if it was the last one.
 * Otherwise it refreshes the item's liked state.
 */
package com.zennevio.shnorthvideo.fragment;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.bean.LikeVideoResponse;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.bean.VideoListResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.db.PlayRecordDao;
import com.zennevio.shnorthvideo.event.LikeVideoEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 作品/点赞列表-播放界面（查看自己的点赞列表时，取消点赞后从列表中移除）
 */
public class MineVideoFragment extends BaseVideoFragment {

    //被查询用户ID
    private int beQueryId = 0;

    //0：作品列表，1：点赞列表
    private int key = 0;

    /**
     * The no-arg form leaves key and beQueryId at 0 and sets no list or paging state.
     */
    public MineVideoFragment() {
    }

    /**
     * Hands the caller's list and paging state to the base-class fields so playback continues
     * where the caller's list was, at currentPosition.
     */
    public MineVideoFragment(int currentPosition, int pageNo, int pageSize, int total, List<VideoBean> videoBeans, int beQueryId, int key) {
        mCurrentPosition = currentPosition;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.totalCount = total;
        this.videoBeans = videoBeans;
        this.beQueryId = beQueryId;
        this.key = key;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Black status bar, with rlTop pushed below it.
        ImmersionBar.with(this).statusBarColor(R.color.black).titleBar(R.id.rlTop).init();
        playRecordDao = new PlayRecordDao(getContext());
        //配置列表
        initList();
        // Jumps to the video the caller had selected.
        rv.scrollToPosition(mCurrentPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // The player manager is a static, process-wide setting, so it is set again on each resume
        // in case another screen changed it.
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
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("userId", String.valueOf(Constant.USER_ID));
        // key 0 filters by creator, any other value by liker; for example key 1 with beQueryId 7
        // sends likeUserId=7.
        params.put(key == 0 ? "createUserId" : "likeUserId", String.valueOf(beQueryId));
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
    protected void requestLikeVideo(int currentPosition) {
        // The flag stays set until a response arrives; the success path clears it after handling,
        // the failure path right away, and the finishing branch returns before clearing it.
        isRequestLike = true;
        // The ids are appended as query text to Api.LIKE_VIDEO and the post body is null.
        String likeUrl = Api.LIKE_VIDEO + "userId=" + Constant.USER_ID + "&videoId=" + videoBeans.get(currentPosition).getId();
        AtmosHttp.getInstance().post(likeUrl, null, LikeVideoResponse.class, new HttpCallback<LikeVideoResponse>() {
            @Override
            public void onSuccess(LikeVideoResponse likeVideoResponse) {
                if (likeVideoResponse.getCode() == 0) {
                    //通知其他页面点赞状态已切换
                    EventBus.getDefault().post(new LikeVideoEvent(!videoBeans.get(currentPosition).isLiked(), videoBeans.get(currentPosition).getId()));
                    //当前用户查看自己的点赞列表时，取消点赞后移除该条
                    if (Constant.USER_ID == beQueryId && key == 1) {
                        //当前列表只有一个元素时取消点赞也就无需列表展示，直接关闭页面即可
                        if (videoBeans.size() == 1) {
                            getActivity().finish();
                            return;
                        } else {
                            // Several items remain, so only this one is dropped and playback is
                            // reset for the list that is left.
                            removeItemAndResetVideo(currentPosition);
                        }
                    } else {
                        // Lists of other users, and works lists, keep the item and pass its liked
                        // flag as it was before this request.
                        refreshLiked(currentPosition, videoBeans.get(currentPosition).isLiked());
                    }
                } else {
                    // A video that is still marked liked means the failed request was an unlike,
                    // which selects the message.
                    ToastUtils.toast(getActivity(), videoBeans.get(currentPosition).isLiked() ? "取消点赞失败" : "点赞失败");
                }
                isRequestLike = false;
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
                isRequestLike = false;
            }
        }, null);
    }

    public void replyPlusOne() {
        // Raises the count shown for the current video by one locally, without a request.
        refreshReplyCount(mCurrentPosition, videoBeans.get(mCurrentPosition).getReplyCount() + 1);
    }

    public int getCurrentId() {
        // Reads the id at mCurrentPosition, so the list must not be empty.
        return videoBeans.get(mCurrentPosition).getId();
    }

    @Override
    protected String getRecordType() {
        // Tag stored with play records from this screen.
        return "mine";
    }

}
