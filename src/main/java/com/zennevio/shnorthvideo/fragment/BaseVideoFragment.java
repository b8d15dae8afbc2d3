/*
 * Abstract fragment that shows a paged vertical video list and plays one video at a time.
 * Subclasses supply the page fetch (requestVideoList) and the record type, then hand each server
 * reply to handleVideoListResponse or handleVideoListFailed. A single looping player and its
 * thumbnail ImageView are moved into the flContainer of whichever page is selected. The first
 * start waits until both the container ratio (from global layout) and list data exist, and
 * hasStartPlay stops the two start paths from firing twice. Adapter callbacks send like, follow
 * and comment requests whose successful replies update the bean and rebind the item with a
 * payload. Playback progress is folded into one PlayRecord that is stored through PlayRecordDao
 * when the played video id changes.
 */
package com.zennevio.shnorthvideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.activity.UserDetailActivity;
import com.zennevio.shnorthvideo.adapter.VideoAdapter;
import com.zennevio.shnorthvideo.base.BaseFragment;
import com.zennevio.shnorthvideo.bean.BaseResponse;
import com.zennevio.shnorthvideo.bean.CommentListResponse;
import com.zennevio.shnorthvideo.bean.LikeVideoResponse;
import com.zennevio.shnorthvideo.bean.PlayRecord;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.bean.VideoListResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.db.PlayRecordDao;
import com.zennevio.shnorthvideo.event.DeleteVideoEvent;
import com.zennevio.shnorthvideo.event.LikeVideoEvent;
import com.zennevio.shnorthvideo.widget.CommentPopup;
import com.zennevio.shnorthvideo.widget.EmptyControlVideo;
import com.zennevio.shnorthvideo.widget.OnViewPagerListener;
import com.zennevio.shnorthvideo.widget.SharePopup;
import com.zennevio.shnorthvideo.widget.ViewPagerLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：这是控制视频播放的公共部分
 */
public abstract class BaseVideoFragment extends BaseFragment {
    //列表控件
    protected RecyclerView rv;
    //标题
    protected String titleText;
    //bean
    protected List<VideoBean> videoBeans = new ArrayList<>();
    //adapter
    protected VideoAdapter videoAdapter;
    //页码
    protected int pageNo = 1;
    /**
     * Paging uses pageNo * pageSize against totalCount to decide whether another page exists.
     */
    protected int pageSize = 10;
    /**
     * One thumbnail view, reused as the cover of every video the player is moved to.
     */
    protected ImageView imageView;
    /**
     * Single player instance shared by all pages; startPlay detaches it from the old page and
     * attaches it to the new one.
     */
    protected EmptyControlVideo videoPlayer;
    /**
     * Total item count reported by the server; stays 0 until a successful page reply sets it.
     */
    protected int totalCount;
    //是否处理点赞过程中
    protected boolean isRequestLike = false;
    //刷新控件
    protected RefreshLayout refreshLayout;
    /**
     * Adapter position of the page that currently owns the player.
     */
    protected int mCurrentPosition;
    /**
     * Both automatic first-start paths require this to be true, so no video starts by itself while
     * it is false.
     */
    protected boolean isVisible = false;
    //数据库
    protected PlayRecordDao playRecordDao;
    //是否开始播放了
    protected boolean hasStartPlay = false;
    //视频区域高宽比
    protected float ratioContainer = 0;
    //播放记录
    protected PlayRecord nowPlayRecord = null;

    /**
     * The listener fields passed to the adapter are field initializers, so they are already set
     * when the handlers here call initList.
     */
    @Override
    protected void findViews(View view) {
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A fresh list is handed to a fresh adapter in initList, so items from before the
                // refresh are not shown again.
                videoBeans = new ArrayList<>();
                mCurrentPosition = 0;
                pageNo = 1;
                totalCount = 0;
                // Cleared so the next global layout or onInitComplete can start page 0 again.
                hasStartPlay = false;
                initList();
                requestVideoList(pageNo, pageSize);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: pageNo 3, pageSize 10, totalCount 30 gives 30 >= 30, so no request is
                // sent and the footer closes after a 1000 ms delay.
                if (pageNo * pageSize >= totalCount) {
                    refreshLayout.finishLoadMore(1000);
                    ToastUtils.toast(getContext(), "没有更多了");
                    return;
                }
                pageNo++;
                requestVideoList(pageNo, pageSize);
            }
        });
        // Created once and set to loop, so a video restarts on its own and progress callbacks drop
        // back toward 0.
        videoPlayer = new EmptyControlVideo(getActivity());
        videoPlayer.setLooping(true);
        imageView = new ImageView(getActivity());
    }

    /**
     * The DAO opened here stays open until onDestroy; the adapter is built before the first
     * request so the reply handler has a list to add to.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        ImmersionBar.with(this).titleBar(R.id.rlTop).init();
        playRecordDao = new PlayRecordDao(getContext());
        initList();
        //获取视频列表
        requestVideoList(pageNo, pageSize);
    }

    /**
     * handleVideoListResponse reads the pageNo field, not a parameter, to decide whether to stop
     * the refresh or the load-more indicator.
     */
    protected abstract void requestVideoList(int pageNo, int pageSize);

    @Override
    protected void setListeners() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_base_video;
    }

    @Override
    public String getTitle() {
        return titleText;
    }

    /**
     * The DAO is closed before super.onDestroy and the shared player is released after it; each is
     * null-checked in case setup did not run.
     */
    @Override
    public void onDestroy() {
        if (playRecordDao != null)
            playRecordDao.close();
        super.onDestroy();
        if (videoPlayer != null)
            videoPlayer.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //获取视频区域大小
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Recomputed on every layout pass because the listener is never removed. Example:
                // a 1080 by 1920 view gives 1920 / 1080 ≈ 1.78. hasStartPlay keeps repeated passes
                // from restarting playback.
                ratioContainer = Float.valueOf(view.getHeight()) / view.getWidth();
                if (videoAdapter != null) {
                    videoAdapter.setRatioContainer(ratioContainer);
                    if (!hasStartPlay && videoBeans != null && videoBeans.size() > 0 && isVisible) {
                        hasStartPlay = true;
                        startPlay(mCurrentPosition);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Chooses the scaling by comparing the video's ratio with the container's. Example: container
     * 1.78 and video 1.0 gives 1.0 < 1.78, so it fits inside. A video ratio of 2.0 is cropped to
     * fill instead. setShowType is a static GSY setting, so it applies to the player globally.
     */
    protected void startPlay(final int position) {
        if (videoBeans.get(position).getRatio() < ratioContainer) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            //默认比例
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //全屏裁剪
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
        }
        AtmosImage.getInstance().display(videoBeans.get(position).getCoverImageUrl(), imageView, R.drawable.default_home_video, R.drawable.default_home_video);
        videoPlayer.setThumbImageView(imageView);
        // The host page is taken as the first child currently attached to the RecyclerView, not
        // looked up by position.
        FrameLayout flContainer = rv.getChildAt(0).findViewById(R.id.flContainer);
        // A View that still has a parent cannot be added to another, so the player is first
        // removed from the page it was last shown in.
        ViewParent parent = videoPlayer.getParent();
        if (parent != null && parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoPlayer);
        }
        flContainer.addView(videoPlayer);
        videoPlayer.setUp(videoBeans.get(position).getPlayUrl(), true, "");
        videoPlayer.startPlayLogic();
        // The listener captures this call's position. The guard skips reports once the list has
        // shrunk past it after a refresh or deletion. Example: currentPosition is in milliseconds,
        // so 12500 is recorded as 12 seconds.
        videoPlayer.setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                if (videoBeans == null || videoBeans.size() == 0 || position >= videoBeans.size()) {
                    return;
                }
                handlePlayRecord(String.valueOf(videoBeans.get(position).getId()), currentPosition / 1000);
            }
        });
    }

    /**
     * Rebuilds both the adapter and the layout manager over the current videoBeans. It is called
     * on first load and on each refresh.
     */
    protected void initList() {
        videoAdapter = new VideoAdapter(getActivity(), videoBeans,
                onNameClickListener,
                onHeadClickListener,
                onFollowClickListener,
                onLikeClickListener,
                onCommentClickListener,
                onShareClickListener,
                onCrazyLikeClickListener,
                onLikeViewPlayPauseListener);
        // A ratio of 0 means no layout pass has measured the container yet; onGlobalLayout
        // supplies it later.
        if (ratioContainer != 0) {
            videoAdapter.setRatioContainer(ratioContainer);
        }
        ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(getActivity(), RecyclerView.VERTICAL);
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // Only starts automatically on page 1, when the container has been measured and
                // nothing has started yet. Later pages start through onPageSelected.
                if (pageNo == 1 && isVisible && !hasStartPlay && 0 != ratioContainer) {
                    hasStartPlay = true;
                    startPlay(mCurrentPosition);
                }
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Only the page that owns the player releases it. Releasing other pages would stop
                // the video now playing.
                if (mCurrentPosition == position) {
                    videoPlayer.release();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Selecting the page that is already playing does nothing. Otherwise the player is
                // moved before mCurrentPosition is updated.
                if (mCurrentPosition == position) {
                    return;
                }
                startPlay(position);
                mCurrentPosition = position;
            }
        });
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(videoAdapter);
    }

    protected abstract String getRecordType();

    /**
     * Code 0 is treated as success. A successful reply with null data leaves totalCount and the
     * list unchanged.
     */
    protected void handleVideoListResponse(VideoListResponse videoListResponse) {
        if (pageNo == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        if (videoListResponse.getCode() == 0) {
            if (videoListResponse.getData() != null) {
                totalCount = videoListResponse.getData().getTotalCount();
                // addList returns the list the adapter now holds, and videoBeans is pointed at it
                // so index lookups here match the adapter.
                List<VideoBean> datas = videoAdapter.addList(videoListResponse.getData().getPageData());
                if (datas != null)
                    videoBeans = datas;
            }
        } else {
            // A failed load-more page is asked for again at the next load-more.
            if (pageNo != 1) pageNo--;
            ToastUtils.toast(getActivity(), "视频获取失败");
        }
    }

    /**
     * The failure twin of handleVideoListResponse. Page 1 is a pull-to-refresh and any other page is
     * a load-more, so only the matching indicator is stopped.
     */
    protected void handleVideoListFailed(int pageNo) {
        // The parameter is the page that was requested. The field is decremented only if it still
        // equals that page. Example: field 4 and failed page 3 leaves the field at 4.
        if (pageNo == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
            // The failed page is asked for again at the next load-more.
            if (this.pageNo == pageNo) this.pageNo--;
        }
        ToastUtils.toast(getActivity(), "网络连接失败");
    }

    /**
     * 点赞和取消点赞
     *
     * @param position
     */
    protected void requestLikeVideo(final int position) {
        // Set before the request and cleared in both callbacks, so a double-tap cannot start a
        // second like while one is pending.
        isRequestLike = true;
        String url = Api.LIKE_VIDEO + "userId=" + Constant.USER_ID +
                "&videoId=" + videoBeans.get(position).getId();
        AtmosHttp.getInstance().post(url, null, LikeVideoResponse.class, new HttpCallback<LikeVideoResponse>() {
            @Override
            public void onSuccess(LikeVideoResponse likeVideoResponse) {
                if (likeVideoResponse.getCode() == 0) {
                    // The event carries the new state, the negation of the bean's current state,
                    // because refreshLiked below flips the bean only after this line.
                    EventBus.getDefault().post(new LikeVideoEvent(!videoBeans.get(position).isLiked(), videoBeans.get(position).getId()));
                    refreshLiked(position, videoBeans.get(position).isLiked());
                    // Posted only after a successful like or unlike, and after the bean has been
                    // updated.
                    EventBus.getDefault().post(new DeleteVideoEvent(0));
                } else {
                    // On failure the bean is unchanged, so its current state picks which message
                    // applies.
                    ToastUtils.toast(getActivity(), videoBeans.get(position).isLiked() ? "取消点赞失败" : "点赞失败");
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

    /**
     * 获取评论列表
     *
     * @param videoId
     * @param position
     */
    protected void requestGetCommentList(final int videoId, final int position) {
        // On success the popup receives the list plus onCommentSuccessClickListener, through which
        // it reports a new reply count for this position.
        Map<String, String> params = new HashMap<>();
        params.put("videoId", String.valueOf(videoId));
        AtmosHttp.getInstance().get(Api.COMMENT_LIST, params, CommentListResponse.class, new HttpCallback<CommentListResponse>() {
            @Override
            public void onSuccess(CommentListResponse commentListResponse) {
                if (commentListResponse.getCode() == 0) {
                    new XPopup.Builder(getActivity())
                            .moveUpToKeyboard(false)
                            .enableDrag(true)
                            .isDestroyOnDismiss(true)
                            .asCustom(new CommentPopup(getActivity(), commentListResponse.getData(), videoId, position, onCommentSuccessClickListener))
                            .show();
                } else {
                    // For a non-zero code the server's own message is shown and no popup opens.
                    ToastUtils.toast(getActivity(), commentListResponse.getMsg());
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

    /**
     * 用户对用户进行关注
     */
    protected void requestUserFollow(final int position, int userId) {
        // This path only ever sets followed to true; nothing here clears it.
        String url = Api.USER_FOLLOW + "beFollowUserId=" + userId + "&userId=" + Constant.USER_ID;
        AtmosHttp.getInstance().post(url, null, BaseResponse.class, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse followResponse) {
                if (followResponse.getCode() == 0) {
                    refreshFollowed(position, true);
                } else {
                    ToastUtils.toast(getActivity(), "关注失败");
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

    protected void refreshFollowed(int position, boolean isFollow) {
        videoBeans.get(position).getCreator().setFollowed(isFollow);
        // The "payload" argument asks the adapter for a partial rebind of the item instead of a
        // full rebind.
        videoAdapter.notifyItemChanged(position, "payload");
    }

    protected void refreshReplyCount(int position, int replyNewCount) {
        videoBeans.get(position).setReplyCount(replyNewCount);
        videoAdapter.notifyItemChanged(position, "payload");
    }

    /**
     * The argument is the state before the change. Example: liked true with count 5 becomes not
     * liked with count 4; liked false with count 5 becomes liked with count 6.
     */
    protected void refreshLiked(int position, boolean isLiked) {
        videoBeans.get(position).setLiked(!isLiked);
        videoBeans.get(position).setCollectionCount(videoBeans.get(position).getCollectionCount() + (isLiked ? -1 : 1));
        videoAdapter.notifyItemChanged(position, "payload");
    }

    protected void removeItemAndResetVideo(int position) {
        // After removal, the size check keeps the position in range. Example: 5 videos with index
        // 4 playing, delete it, size 4 equals 4, so index 3 becomes current.
        videoAdapter.removeData(position);
        if (mCurrentPosition == videoBeans.size()) {//如果是删除最后一个视频，应该自动往前播放获取到前一个
            mCurrentPosition--;
        }
        // Lets the next global layout restart playback on the adjusted position.
        hasStartPlay = false;
    }

    /**
     * 删除视频的点击事件
     */
    private SharePopup.OnDeleteVideoClickListener onDeleteVideoClickListener = new SharePopup.OnDeleteVideoClickListener() {
        @Override
        public void onDeleteVideoClick(int position) {
            // The delete event is posted before the list changes, while the position still points
            // at the deleted video.
            EventBus.getDefault().post(new DeleteVideoEvent(videoBeans.get(position).getId()));
            // With one video left, deleting it closes the screen instead of leaving an empty list.
            if (videoBeans.size() == 1) {//只剩一个视频时关闭页面
                getActivity().finish();
            } else {
                removeItemAndResetVideo(position);
            }
        }
    };
    protected CommentPopup.OnCommentSuccessClickListener onCommentSuccessClickListener = new CommentPopup.OnCommentSuccessClickListener() {
        @Override
        public void onCommentSuccessClick(int position, int replyNewCount) {
            refreshReplyCount(position, replyNewCount);
        }
    };

    /**
     * 接受视频的点击事件
     */
    protected VideoAdapter.OnNameClickListener onNameClickListener = new VideoAdapter.OnNameClickListener() {
        @Override
        public void onNameClick(int position) {
        }
    };
    protected VideoAdapter.OnHeadClickListener onHeadClickListener = new VideoAdapter.OnHeadClickListener() {
        @Override
        public void onHeadClick(int position) {
            // Tapping the avatar of the current user does nothing; any other creator opens the
            // user detail screen.
            if (Constant.USER_ID != videoBeans.get(position).getCreator().getId()) {
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                intent.putExtra("user", videoBeans.get(position).getCreator());
                startActivity(intent);
            }
        }
    };
    protected VideoAdapter.OnFollowClickListener onFollowClickListener = new VideoAdapter.OnFollowClickListener() {
        @Override
        public void onFollowClick(int position) {
            requestUserFollow(position, videoBeans.get(position).getCreator().getId());
        }
    };
    protected VideoAdapter.OnLikeClickListener onLikeClickListener = new VideoAdapter.OnLikeClickListener() {
        @Override
        public void onLikeClick(int position) {
            requestLikeVideo(position);
        }
    };
    protected VideoAdapter.OnCommentClickListener onCommentClickListener = new VideoAdapter.OnCommentClickListener() {
        @Override
        public void onCommentClick(int position) {
            requestGetCommentList(videoBeans.get(position).getId(), position);
        }
    };
    protected VideoAdapter.OnShareClickListener onShareClickListener = new VideoAdapter.OnShareClickListener() {
        @Override
        public void onShareClick(int position) {
            new XPopup.Builder(getActivity())
                    .moveUpToKeyboard(false)
                    .enableDrag(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(new SharePopup(getActivity(), position, videoBeans.get(position), onDeleteVideoClickListener))
                    .show();
        }
    };

    //双击事件
    protected VideoAdapter.OnCrazyLikeClickListener onCrazyLikeClickListener = new VideoAdapter.OnCrazyLikeClickListener() {
        @Override
        public void onCrazyLikeClick(int position) {
            //双击点赞即可
            if (!isRequestLike && !videoBeans.get(position).isLiked()) {
                requestLikeVideo(position);
            }
        }
    };

    //点击暂停和开始的事件
    protected VideoAdapter.OnLikeViewPlayPauseListener onLikeViewPlayPauseListener = new VideoAdapter.OnLikeViewPlayPauseListener() {
        @Override
        public void onLikeViewPlayPause(int position) {
            //2：正在播放
            if (videoPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
                videoPlayer.onVideoPause();
            } else {
                videoPlayer.onVideoResume();
            }
        }
    };

    /**
     * 记录播放信息到数据库中
     */
    protected void handlePlayRecord(String videoId, int currentPosition) {
        if (nowPlayRecord == null) {//如果第一次播放视频，应该有一条默认信息
            nowPlayRecord = new PlayRecord();
            nowPlayRecord.userId = String.valueOf(Constant.USER_ID);
            nowPlayRecord.recordType = getRecordType();
            nowPlayRecord.videoId = videoId;
            nowPlayRecord.duration = currentPosition;
        } else {//如果已经第一次播放视频了，那么看看此次是否视频的播放和之前的一样，如果不一样，那么记录到数据库中，并且重置nowPlayRecord
            if (videoId.equals(nowPlayRecord.videoId)) {//一样
                nowPlayRecord.duration = Math.max(currentPosition, nowPlayRecord.duration);
            } else {//不一样
                if (playRecordDao != null)
                    playRecordDao.add(nowPlayRecord);
                nowPlayRecord.videoId = videoId;
                nowPlayRecord.duration = currentPosition;
            }
        }
    }
}
