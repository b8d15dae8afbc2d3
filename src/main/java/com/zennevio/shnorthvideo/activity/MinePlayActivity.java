/*
 * Shows one user's videos as a vertical feed that moves one page at a time. It starts from the
 * list, paging counters and position passed by the calling screen, and plays the visible video
 * with a single reused player. initData reads the intent extras, then initList connects
 * VideoAdapter to ViewPagerLayoutManager, whose page callbacks move the player into the shown
 * item's container. Scrolling to the bottom fetches the next page, filtered by creator or by
 * liker. The videoBeans list is shared with every adapter callback and is changed in place after
 * like, follow and comment requests succeed, each followed by a "payload" change notice that
 * rebinds only that item.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.atmos_util.StringUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.adapter.VideoAdapter;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.BaseResponse;
import com.zennevio.shnorthvideo.bean.CommentAddResponse;
import com.zennevio.shnorthvideo.bean.CommentListResponse;
import com.zennevio.shnorthvideo.bean.LikeVideoResponse;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.bean.VideoListResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.widget.CommentPopup;
import com.zennevio.shnorthvideo.widget.EditTextBottomPopup;
import com.zennevio.shnorthvideo.widget.EmptyControlVideo;
import com.zennevio.shnorthvideo.widget.OnRecyclerViewBottomListener;
import com.zennevio.shnorthvideo.widget.OnViewPagerListener;
import com.zennevio.shnorthvideo.widget.ViewPagerLayoutManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinePlayActivity extends BaseActivity {
    private static final String TAG = "MinePlayActivity";
    private LinearLayout rlComment;
    private RecyclerView rv;
    private VideoAdapter videoAdapter;
    /**
     * Paging counters start from the intent values, so the bottom check carries on from where the
     * calling screen's list stopped instead of from page one.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int totalCount = 0;
    /**
     * Set while a like request is pending; the double-tap path checks it so quick taps send no
     * second request.
     */
    private boolean isRequestLike = false;
    private boolean isVisible = false;
    private boolean hasStartPlay = false;
    private LinearLayout llBack;
    /**
     * Also picks the filter key in requestVideoList and, in httpLikeVideo, whether a successful
     * like removes the item or flips its state.
     */
    private int key = 0; // 0 from mine, otherwise from like
    private int position = 0;
    /**
     * Sent as the filter value in requestVideoList and compared with the liking user in
     * httpLikeVideo.
     */
    private int beQueryId = 0; // queried user id
    /**
     * Replaced by the intent list in initData and by merged lists after paging; every
     * position-based callback indexes into it, so it must stay in step with the adapter's items.
     */
    List<VideoBean> videoBeans = new ArrayList<>();
    /**
     * One player is created once and moved between item containers rather than one per item;
     * onDestroy releases it.
     */
    private EmptyControlVideo videoPlayer;
    private ImageView imageView;
    /**
     * Index of the item now playing; starts at the intent's position, is updated by
     * onPageSelected, and picks the target video for the comment bar.
     */
    private int mCurrentPosition;

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_play;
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
        // llTop gets the status bar height as padding, so content can sit under a transparent
        // status bar that uses light icons.
        ImmersionBar.with(this).statusBarColor(R.color.transparent).
                titleBar(R.id.llTop).statusBarDarkFont(false).init();
    }

    @Override
    protected void findViews() {
        rlComment = (LinearLayout) findViewById(R.id.rlComment);
        rv = (RecyclerView) findViewById(R.id.rv);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        rv.addOnScrollListener(new OnRecyclerViewBottomListener() {
            @Override
            public void onBottom() {
                // Example: pageNo 2, pageSize 10 and totalCount 20 give 20 >= 20, so no request is
                // sent and a "no more" toast appears; with totalCount 21 page 3 is requested.
                if (pageNo * pageSize >= totalCount) {
                    ToastUtils.toast(MinePlayActivity.this, "没有更多了");
                    return;
                }
                // The page number is advanced before the request is sent, and onFailed steps it
                // back.
                pageNo++;
                requestVideoList(pageNo, pageSize);
            }
        });

        // Looping keeps a single video repeating while its page stays visible; imageView is reused
        // as the cover image shown before playback starts.
        videoPlayer = new EmptyControlVideo(getActivity());
        videoPlayer.setLooping(true);
        imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void setListeners() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the comment bar opens a text input popup with the keyboard raised; nothing is
        // sent until the popup closes.
        rlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextBottomPopup textBottomPopup = new EditTextBottomPopup(MinePlayActivity.this);
                new XPopup.Builder(MinePlayActivity.this)
                        .autoOpenSoftInput(true)
                        .isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onShow(BasePopupView popupView) {

                            }

                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                //关闭弹窗的时候调接口
                                String comment = textBottomPopup.getComment();
                                LogUtils.e("当前评论视频位置：" + mCurrentPosition);
                                if (!comment.isEmpty()) {
                                    // The target video is read from mCurrentPosition when the
                                    // popup closes, so it is whichever page is current at that
                                    // moment.
                                    addComment(comment, Constant.USER_ID, videoBeans.get(mCurrentPosition).getId());
                                }

                            }
                        })
                        .asCustom(textBottomPopup)
                        .show();
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        // With no intent the field defaults stay in place: page 1, size 10, total 0 and the empty
        // list created at declaration.
        if (intent != null) {
            key = intent.getIntExtra("key", 0);
            mCurrentPosition = intent.getIntExtra("position", 0);
            pageNo = intent.getIntExtra("pageNo", 1);
            pageSize = intent.getIntExtra("pageSize", 10);
            totalCount = intent.getIntExtra("totalCount", 0);
            beQueryId = intent.getIntExtra("beQueryId", 0);
            // Unchecked cast; the "videos" extra must hold a serializable list of VideoBean.
            videoBeans = (List<VideoBean>) intent.getSerializableExtra("videos");
        }
        // Must run after the extras are read, because the adapter is built from videoBeans and the
        // first scroll uses mCurrentPosition.
        initList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    /**
     * Sets the cover, moves the shared player into the flContainer of the recycler's first
     * attached child, then sets the URL and starts. This relies on the pager layout holding one
     * page at a time, so that child 0 is the page shown.
     */
    private void startPlay(int position) {
        //加载缩略图
        AtmosImage.getInstance().display(videoBeans.get(position).getCoverImageUrl(),
                imageView, R.drawable.default_home_video, R.drawable.default_home_video);
        videoPlayer.setThumbImageView(imageView);

        //设置播放类型
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);

        //设置播放容器
        FrameLayout container = rv.getChildAt(0).findViewById(R.id.flContainer);
        // The player is detached from its old container first, because Android throws
        // IllegalStateException when a view that already has a parent is added again.
        ViewParent parent = videoPlayer.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoPlayer);
        }
        container.addView(videoPlayer);

        //设置播放url
        videoPlayer.setUp(videoBeans.get(position).getPlayUrl(), true, "");

        //开始自动播放
        videoPlayer.startPlayLogic();
    }

    /**
     * Asks for one page, filtered by createUserId when key is 0 and by likeUserId otherwise, both
     * with the value beQueryId; userId is always the signed-in user.
     */
    private void requestVideoList(int pageNo, int pageSize) {
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("userId", String.valueOf(Constant.USER_ID));
        map.put(key == 0 ? "createUserId" : "likeUserId", String.valueOf(beQueryId));
        AtmosHttp.getInstance().get(Api.QUERY_VIDEO_LIST, map, VideoListResponse.class, new HttpCallback<VideoListResponse>() {
            @Override
            public void onSuccess(VideoListResponse videoListResponse) {
                if (videoListResponse.getCode() == 0) {
                    // A successful response with no data ends quietly and leaves pageNo advanced.
                    if (videoListResponse.getData() == null) {
                        return;
                    }
                    // The field first holds only the new page, then takes the adapter's merged
                    // list when addList returns one, so positions used by the callbacks match the
                    // adapter's items.
                    videoBeans = videoListResponse.getData().getPageData();
                    totalCount = videoListResponse.getData().getTotalCount();
                    List<VideoBean> merge = videoAdapter.addList(videoBeans);
                    if (merge != null) {
                        videoBeans = merge;
                    }
                }
            }

            @Override
            public void onFailed() {
                // Undoes the increment made in onBottom, so the next scroll to the bottom asks for
                // the same page again.
                MinePlayActivity.this.pageNo--;
            }
        }, null);
    }

    /**
     * Builds the adapter over videoBeans with every item callback, then attaches the pager layout
     * manager and jumps to the starting item.
     */
    private void initList() {
        videoAdapter = new VideoAdapter(getActivity(), videoBeans, onNameClickListener,
                onHeadClickListener, onFollowClickListener, onLikeClickListener,
                onCommentClickListener, onShareClickListener, onCrazyLikeClickListener,
                onLikeViewPlayPauseListener);
        ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(getActivity(), RecyclerView.VERTICAL);
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                hasStartPlay = true;
                // Runs once the pager has laid out its first page, starting playback at the
                // intent's position.
                startPlay(mCurrentPosition);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Only releases when the page leaving the screen is the one playing, so releasing
                // a neighbouring page does not stop current playback.
                if (mCurrentPosition == position) {
                    videoPlayer.release();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Ignores a repeat selection of the same page so playback is not restarted;
                // startPlay runs before mCurrentPosition is updated.
                if (mCurrentPosition == position) return;
                startPlay(position);
                mCurrentPosition = position;
            }
        });
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(videoAdapter);
        // Opens the pager at the video that was tapped in the calling screen rather than at the
        // first item.
        rv.scrollToPosition(mCurrentPosition);
    }

    private VideoAdapter.OnNameClickListener onNameClickListener = new VideoAdapter.OnNameClickListener() {
        @Override
        public void onNameClick(int position) {
        }
    };

    private VideoAdapter.OnHeadClickListener onHeadClickListener = new VideoAdapter.OnHeadClickListener() {
        @Override
        public void onHeadClick(int position) {
            // Tapping one's own avatar does nothing; any other creator's detail screen opens with
            // the creator object as the "user" extra.
            if (Constant.USER_ID != videoBeans.get(position).getCreator().getId()) {
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                intent.putExtra("user", videoBeans.get(position).getCreator());
                startActivity(intent);
            }
        }
    };

    private VideoAdapter.OnFollowClickListener onFollowClickListener = new VideoAdapter.OnFollowClickListener() {
        @Override
        public void onFollowClick(int position) {
            requestUserFollow(videoBeans.get(position).getCreator().getId());
        }
    };

    private VideoAdapter.OnLikeClickListener onLikeClickListener = new VideoAdapter.OnLikeClickListener() {
        @Override
        public void onLikeClick(int position) {
            httpLikeVideo(Constant.USER_ID, position);
        }
    };

    private VideoAdapter.OnCommentClickListener onCommentClickListener = new VideoAdapter.OnCommentClickListener() {
        @Override
        public void onCommentClick(int position) {
            getCommentList(videoBeans.get(position).getId(), position);
        }
    };

    private VideoAdapter.OnShareClickListener onShareClickListener = new VideoAdapter.OnShareClickListener() {
        @Override
        public void onShareClick(int position) {

        }
    };

    private VideoAdapter.OnCrazyLikeClickListener onCrazyLikeClickListener = new VideoAdapter.OnCrazyLikeClickListener() {
        @Override
        public void onCrazyLikeClick(int position) {
            // A double tap only ever likes: it is skipped while a like request is pending or when
            // the video is already liked.
            if (isRequestLike) return;
            //判断是否喜欢过
            if (!videoBeans.get(position).isLiked()) {
                //点赞
                httpLikeVideo(Constant.USER_ID, position);
            }
        }
    };

    private VideoAdapter.OnLikeViewPlayPauseListener onLikeViewPlayPauseListener = new VideoAdapter.OnLikeViewPlayPauseListener() {
        @Override
        public void onLikeViewPlayPause(int position) {
            // A tap on the video toggles playback: it pauses while playing and resumes in any
            // other state.
            if (videoPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
                videoPlayer.onVideoPause();
            } else {
                videoPlayer.onVideoResume();
            }
        }
    };

    /**
     * Posts the like toggle as query parameters with no body; the server returns code 0 on
     * success, and only then is local state changed.
     */
    private void httpLikeVideo(final int userId, final int position) {
        isRequestLike = true;
        String url = Api.LIKE_VIDEO + "userId=" + userId +
                "&videoId=" + videoBeans.get(position).getId();
        AtmosHttp.getInstance().post(url, null, LikeVideoResponse.class, new HttpCallback<LikeVideoResponse>() {
            @Override
            public void onSuccess(LikeVideoResponse response) {
                if (response.getCode() == 0) {
                    // In the liked list (key not 0) of the liking user, the video leaves that list
                    // instead of toggling. If it was the only video, the screen closes rather than
                    // showing an empty pager.
                    if (key != 0 && userId == beQueryId) {
                        if (videoBeans.size() == 1) {
                            finish();
                        } else {
                            videoAdapter.removeData(position);
                        }
                    } else if (videoBeans.get(position).isLiked()) {
                        // Example: a liked video with collectionCount 5 becomes unliked with 4; an
                        // unliked one with 5 becomes liked with 6.
                        videoBeans.get(position).setLiked(false);
                        videoBeans.get(position).setCollectionCount(videoBeans.get(position).getCollectionCount() - 1);
                        videoAdapter.notifyItemChanged(position, "payload");
                    } else {
                        videoBeans.get(position).setLiked(true);
                        videoBeans.get(position).setCollectionCount(videoBeans.get(position).getCollectionCount() + 1);
                        videoAdapter.notifyItemChanged(position, "payload");
                    }
                } else {
                    ToastUtils.toast(getActivity(), "取消点赞失败");
                }
                // The flag is cleared after both result branches and in onFailed, so later taps
                // are not blocked.
                isRequestLike = false;
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
                isRequestLike = false;
            }
        }, null);
    }

    private CommentPopup.OnCommentSuccessClickListener onCommentSuccessClickListener = new CommentPopup.OnCommentSuccessClickListener() {
        @Override
        public void onCommentSuccessClick(int position, int replyNewCount) {
            // CommentPopup reports the new total, which is stored as given rather than added to
            // the old count.
            videoBeans.get(position).setReplyCount(replyNewCount);
            videoAdapter.notifyItemChanged(position, "payload");
        }
    };

    /**
     * Comments are fetched before the popup opens, and the popup receives that data along with the
     * video id and position; a non-zero code shows the server's message instead.
     */
    private void getCommentList(final int videoId, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("videoId", String.valueOf(videoId));
        AtmosHttp.getInstance().get(Api.COMMENT_LIST, map, CommentListResponse.class, new HttpCallback<CommentListResponse>() {
            @Override
            public void onSuccess(CommentListResponse response) {
                if (response.getCode() == 0) {
                    new XPopup.Builder(getActivity())
                            .moveUpToKeyboard(false)
                            .enableDrag(true)
                            .isDestroyOnDismiss(true)
                            .asCustom(new CommentPopup(getActivity(),
                                    response.getData(), videoId, position, onCommentSuccessClickListener))
                            .show();
                } else {
                    ToastUtils.toast(getActivity(), response.getMsg());
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

    private void requestUserFollow(final int userId) {
        String url = Api.USER_FOLLOW + "beFollowUserId=" + userId +
                "&userId=" + Constant.USER_ID;
        AtmosHttp.getInstance().post(url, null, BaseResponse.class, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse.getCode() == 0) {
                    // Every loaded video by the followed creator is marked followed, not only the
                    // tapped one, so the same creator shown on other pages stays consistent.
                    for (int i = 0; i < videoBeans.size(); i++) {
                        if (userId == videoBeans.get(i).getCreator().getId()) {
                            videoBeans.get(i).getCreator().setFollowed(true);
                            videoAdapter.notifyItemChanged(i, "payload");
                        }
                    }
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

    private void addComment(String text, int userId, int videoId) {
        if (StringUtils.isBlank(text)) {
            ToastUtils.toast(this, "评论不能为空");
            return;
        }
        // encode the comment so characters like '&' or '=' cannot alter the query
        String encoded;
        try {
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to raw text is not reached in practice.
            encoded = text;
        }
        String url = Api.COMMENT_ADD + "videoId=" + videoId +
                "&content=" + encoded +
                "&userId=" + userId;
        // Captured now because mCurrentPosition changes if the user pages away before the response
        // arrives.
        final int position = mCurrentPosition;
        AtmosHttp.getInstance().post(url, null, CommentAddResponse.class, new HttpCallback<CommentAddResponse>() {
            @Override
            public void onSuccess(CommentAddResponse response) {
                if (response.getCode() == 0) {
                    // The reply count is bumped on the video the comment was sent for.
                    videoBeans.get(position).setReplyCount(videoBeans.get(position).getReplyCount() + 1);
                    videoAdapter.notifyItemChanged(position, "payload");
                } else {
                    ToastUtils.toast(MinePlayActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(MinePlayActivity.this, "网络连接失败");
            }
        }, null);
    }
}
