/*
 * Plays one video opened from a message notice, fetching its details by id and appending the
 * result to the list used by the base player screen. The RecyclerView, player and cover view come
 * from a notice-specific layout and from code, instead of the base lookups. Paging is disabled, so
 * the list never grows beyond the fetched video.
 */
package com.zennevio.shnorthvideo.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.bean.GetVideoDetailResponse;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.db.PlayRecordDao;
import com.zennevio.shnorthvideo.widget.EmptyControlVideo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 消息通知跳转的单个视频播放界面
 */
public class NoticeVideoFragment extends BaseVideoFragment {

    private int videoId = 0;

    /**
     * Used when the system re-creates the fragment; initData then reads the video id back from the
     * arguments.
     */
    public NoticeVideoFragment() {
    }

    /**
     * The list passed in receives the fetched video in requestVideo, so it must accept additions.
     */
    public NoticeVideoFragment(int videoId, List<VideoBean> videoBeans) {
        this.videoId = videoId;
        this.videoBeans = videoBeans;
        Bundle arguments = new Bundle();
        arguments.putInt("videoId", videoId);
        setArguments(arguments);
    }

    @Override
    protected void findViews(View view) {
        rv = (RecyclerView) view.findViewById(R.id.rv);
        // The player is built in code and loops the single video.
        videoPlayer = new EmptyControlVideo(getActivity());
        videoPlayer.setLooping(true);
        //不显示封面，但依旧需要设置，确保播放
        imageView = new ImageView(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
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
    protected void initData(Bundle savedInstanceState) {
        // The id is read back from the arguments, which the constructor wrote.
        videoId = getArguments().getInt("videoId");
        ImmersionBar.with(this).titleBar(R.id.rlTop).init();
        playRecordDao = new PlayRecordDao(getContext());
        // The list and adapter are set up before the request so the response has an adapter to
        // notify.
        initList();
        requestVideo(videoId);
    }

    private void requestVideo(int videoId) {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", String.valueOf(videoId));
        params.put("userId", String.valueOf(Constant.USER_ID));
        // The id goes into the path and the params map, and the URL already carries userId as a
        // query value.
        String url = Api.GET_VIDEO_DETAIL + videoId + "/detail?userId=" + Constant.USER_ID;
        AtmosHttp.getInstance().get(url, params, GetVideoDetailResponse.class, new HttpCallback<GetVideoDetailResponse>() {
            @Override
            public void onSuccess(GetVideoDetailResponse getVideoDetailResponse) {
                if (getVideoDetailResponse.getCode() == 0) {
                    // A code of 0 appends the video and redraws the list; any other code shows a
                    // toast and closes the screen.
                    videoBeans.add(getVideoDetailResponse.getData());
                    videoAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(getActivity(), "视频信息获取失败");
                    getActivity().finish();
                }
            }

            @Override
            public void onFailed() {
                // A network failure only shows a toast and leaves the screen open with an empty
                // list.
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);

    }

    @Override
    protected void requestVideoList(int pageNo, int pageSize) {
        //只展示单个视频，无需分页加载
    }

    /**
     * Raises the shown reply count of the current video by one locally.
     */
    public void replyPlusOne() {
        refreshReplyCount(mCurrentPosition, videoBeans.get(mCurrentPosition).getReplyCount() + 1);
    }

    public int getCurrentId() {
        return videoBeans.get(mCurrentPosition).getId();
    }

    @Override
    protected String getRecordType() {
        // Tag stored with play records from this screen.
        return "notice";
    }

    @Override
    protected int getContentView() {
        // A layout of its own, distinct from the other video screens.
        return R.layout.fragment_base_video_notice;
    }

}
