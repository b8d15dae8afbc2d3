/*
 * Shows a category's videos as a full-screen vertical pager, starting from the list, paging
 * numbers and position passed in the Intent. initData reads that state, then initList wires a
 * VideoAdapter with the click listeners and a ViewPagerLayoutManager. The pager's callbacks move
 * one shared EmptyControlVideo player into the container of the page being shown. Scrolling to the
 * bottom asks for the next page through requestVideoList. Likes, follows and comments go out
 * through AtmosHttp and, on success, update the matching VideoBean in videoBeans and redraw only
 * that item with a payload. mCurrentPosition ties the pager to the bottom comment input, which
 * posts to whichever video is current when the input closes.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.OrientationHelper;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelPlayActivity extends BaseActivity {

    private static final String TAG = "ChannelPlayActivity";
    /**
     * Paging state is seeded from the Intent, so loading continues after the pages the previous
     * screen already had; onBottom compares pageNo * pageSize with totalCount to decide whether
     * another page exists.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int totalCount = 0;

    /**
     * True while a like request is running; httpLikeVideo sets it and every success and failure
     * path clears it, and the double-tap handler checks it.
     */
    private boolean isRequestLike = false;
    private boolean isVisible = false;
    private boolean hasStartPlay = false;

    private int categoryId = 0;
    private int position = 0;
    /**
     * User id supplied by the caller; when the liking user equals it, a successful like removes
     * the video from this list instead of toggling its state.
     */
    private int beQueryId = 0;
    private VideoAdapter videoAdapter;
    private RecyclerView rv;
    private LinearLayout llBack;
    private LinearLayout rlComment;
    /**
     * Every callback indexes this list by adapter position; initData replaces it with the Intent's
     * list and requestVideoList reassigns it.
     */
    List<VideoBean> videoBeans = new ArrayList<>();

    /**
     * One player and one cover view are created in findViews and moved from page to page by
     * startPlay, instead of one per item.
     */
    private EmptyControlVideo videoPlayer;
    private ImageView imageView;

    /**
     * Index in videoBeans of the page now playing; the comment input reads it to choose the target
     * video.
     */
    private int mCurrentPosition;

    /**
     * CommentPopup calls this after a reply; it stores the new count on the video at that position
     * and redraws only that item through a payload bind.
     */
    private CommentPopup.OnCommentSuccessClickListener onCommentSuccessClickListener = new CommentPopup.OnCommentSuccessClickListener() {
        @Override
        public void onCommentSuccessClick(int position, int replyNewCount) {
            videoBeans.get(position).setReplyCount(replyNewCount);
            videoAdapter.notifyItemChanged(position, "payload");
        }
    };

    private VideoAdapter.OnNameClickListener onNameClickListener = new VideoAdapter.OnNameClickListener() {
        @Override
        public void onNameClick(int position) {

        }
    };

    private VideoAdapter.OnHeadClickListener onHeadClickListener = new VideoAdapter.OnHeadClickListener() {
        @Override
        public void onHeadClick(int position) {
            // Tapping your own avatar does nothing; another creator's avatar opens
            // UserDetailActivity with the creator object as the "user" extra.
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
            // A double tap can only like: it is ignored while a like request is pending or when
            // the video is already liked, so repeated taps cannot undo the like or send parallel
            // requests.
            if (!isRequestLike && !videoBeans.get(position).isLiked()) {
                httpLikeVideo(Constant.USER_ID, position);
            }

        }
    };

    private VideoAdapter.OnLikeViewPlayPauseListener onLikeViewPlayPauseListener = new VideoAdapter.OnLikeViewPlayPauseListener() {
        @Override
        public void onLikeViewPlayPause(int position) {
            // 暂停/播放
            if (videoPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING){
                videoPlayer.onVideoPause();
            }else {
                videoPlayer.onVideoResume();
            }

        }
    };

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .statusBarColor(R.color.black)
                .titleBar(R.id.llTop)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_play;
    }

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected void findViews() {
        rlComment = findViewById(R.id.rlComment);
        rv = findViewById(R.id.rv);
        llBack = findViewById(R.id.llBack);
        rv.addOnScrollListener(new OnRecyclerViewBottomListener() {
            @Override
            public void onBottom() {
                // Example: pageNo 2, pageSize 10 and totalCount 20 give 20 >= 20, so a toast is
                // shown and nothing is requested; with totalCount 25 they give 20 < 25, pageNo
                // becomes 3 and page 3 is requested.
                if (pageNo * pageSize >= totalCount) {
                    ToastUtils.toast(ChannelPlayActivity.this, "没有更多了");
                    return;
                }
                // pageNo advances before the request and is rolled back if the request fails.
                pageNo++;
                requestVideoList(pageNo, pageSize);
            }
        });

        videoPlayer = new EmptyControlVideo(getActivity());
        // Looping replays the current video at its end, because the page only changes when the
        // user scrolls.
        videoPlayer.setLooping(true);
        imageView = new ImageView(getActivity());
        // FIT_CENTER keeps the whole cover visible as the thumbnail before playback starts.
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

        rlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextBottomPopup textBottomPopup = new EditTextBottomPopup(ChannelPlayActivity.this);
                new XPopup.Builder(ChannelPlayActivity.this)
                        .autoOpenSoftInput(true)
                        .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                String comment = textBottomPopup.getComment();
                                LogUtils.e("当前评论视频位置：" + mCurrentPosition);
                                // An empty comment means the input was closed without text, so
                                // nothing is sent; whitespace-only text still reaches addComment,
                                // which rejects it.
                                if (!comment.isEmpty()) {
                                    // The target is the video that is current when the popup
                                    // closes, not when it opened.
                                    addComment(comment, Constant.USER_ID, videoBeans.get(mCurrentPosition).getId());
                                }
                            }

                            @Override
                            public void onShow(BasePopupView popupView) {

                            }

                        })
                        .asCustom(textBottomPopup)
                        .show();
            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        // With no Intent the defaults stay, and the list is the empty one from the field
        // initializer.
        if (intent != null) {
            categoryId = intent.getIntExtra("categoryId", 0);
            mCurrentPosition = intent.getIntExtra("position", 0);
            pageNo = intent.getIntExtra("pageNo", 1);
            pageSize = intent.getIntExtra("pageSize", 10);
            totalCount = intent.getIntExtra("totalCount", 0);
            beQueryId = intent.getIntExtra("beQueryId", 0);
            // Unchecked cast of the serialized list; if the "videos" extra is absent,
            // getSerializableExtra returns null and so does videoBeans.
            videoBeans = (List<VideoBean>) intent.getSerializableExtra("videos");
        }
        // initList uses rv, so findViews must have run before initData.
        initList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's resources when the screen is destroyed; the null check covers
        // destruction before findViews created the player.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    private void startPlay(int pos) {
        // Loads the cover into the shared thumbnail view, using the same default drawable as
        // placeholder and as error image.
        AtmosImage.getInstance().display(
                videoBeans.get(pos).getCoverImageUrl(),
                imageView,
                R.drawable.default_home_video,
                R.drawable.default_home_video);
        videoPlayer.setThumbImageView(imageView);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        // The container is taken from the first child view the RecyclerView has attached, not
        // looked up by pos.
        View view = rv.getChildAt(0);
        final FrameLayout flContainer = view.findViewById(R.id.flContainer);
        // A View can have only one parent, and addView throws IllegalStateException for a player
        // still attached to the previous page, so it is detached first.
        ViewParent parent = videoPlayer.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoPlayer);
        }
        flContainer.addView(videoPlayer);
        // The true argument makes GSYVideoPlayer cache while it plays; the title is empty.
        videoPlayer.setUp(videoBeans.get(pos).getPlayUrl(), true, "");
        videoPlayer.startPlayLogic();

    }

    /**
     * The parameters shadow the fields, so onFailed reaches the field through
     * ChannelPlayActivity.this.pageNo.
     */
    private void requestVideoList(int pageNo, int pageSize) {
        Map<String, String> map = new HashMap<>();
        map.put("categoryId", String.valueOf(categoryId));
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("userId", String.valueOf(Constant.USER_ID));

        AtmosHttp.getInstance()
                .get(Api.QUERY_VIDEO_LIST,
                        map,
                        VideoListResponse.class,
                        new HttpCallback<VideoListResponse>() {
                            @Override
                            public void onSuccess(VideoListResponse videoListResponse) {
                                // A non-zero code or missing data leaves the list and totalCount
                                // as they were, and pageNo stays advanced.
                                if (videoListResponse.getCode() == 0 && videoListResponse.getData() != null) {
                                    videoBeans = videoListResponse.getData().getPageData();
                                    totalCount = videoListResponse.getData().getTotalCount();
                                    // The fetched page goes to the adapter's addList; if addList
                                    // returns a list, videoBeans points at that list from now on,
                                    // otherwise at the fetched page alone.
                                    List<VideoBean> dataBeans = videoAdapter.addList(videoBeans);
                                    if (dataBeans != null) {
                                        videoBeans = dataBeans;
                                    }
                                }

                            }

                            @Override
                            public void onFailed() {
                                // The page was not loaded, so the next bottom scroll asks for it again.
                                ChannelPlayActivity.this.pageNo--;
                            }
                        }, null);
    }

    private void initList() {
        videoAdapter = new VideoAdapter(getActivity(),
                videoBeans,
                onNameClickListener,
                onHeadClickListener,
                onFollowClickListener,
                onLikeClickListener,
                onCommentClickListener,
                onShareClickListener,
                onCrazyLikeClickListener,
                onLikeViewPlayPauseListener
        );

        // Vertical paging layout with one full-screen video per page; its listener reports first
        // layout, page release and page selection.
        final ViewPagerLayoutManager viewPagerLayoutManager = new ViewPagerLayoutManager(getActivity(), OrientationHelper.VERTICAL);
        viewPagerLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // First layout is done, so the video the screen opened on starts playing.
                hasStartPlay = true;
                startPlay(mCurrentPosition);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Only the playing page holds the player, so releasing any other page needs no
                // action.
                if (mCurrentPosition == position) {
                    videoPlayer.release();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Selecting the same page again would restart the video, so it is ignored;
                // mCurrentPosition changes only after startPlay has moved the player to a new
                // page.
                if (mCurrentPosition == position) {
                    return;
                }
                startPlay(position);
                mCurrentPosition = position;
            }
        });
        rv.setLayoutManager(viewPagerLayoutManager);
        rv.setAdapter(videoAdapter);
        // Opens on the video chosen on the previous screen.
        rv.scrollToPosition(mCurrentPosition);
    }

    private void httpLikeVideo(int userId, int position) {
        isRequestLike = true;
        // The user and video ids go in the query string; the POST sends no body.
        String url = Api.LIKE_VIDEO + "userId=" + userId + "&videoId=" + videoBeans.get(position).getId();
        AtmosHttp.getInstance()
                .post(url, null, LikeVideoResponse.class,
                        new HttpCallback<LikeVideoResponse>() {
                            @Override
                            public void onSuccess(LikeVideoResponse likeVideoResponse) {
                                if (likeVideoResponse.getCode() == 0) {
                                    if (userId == beQueryId) {
                                        // Removing the last video would leave nothing to show, so
                                        // the screen closes instead.
                                        if (videoBeans.size() == 1) {
                                            finish();
                                            return;
                                        }
                                        videoAdapter.removeData(position);
                                    } else {
                                        // The same request serves like and unlike: the local flag
                                        // flips and collectionCount moves by one, so a liked video
                                        // with 5 becomes unliked with 4, or an unliked one with 5
                                        // becomes liked with 6.
                                        if (videoBeans.get(position).isLiked()) {
                                            videoBeans.get(position).setLiked(false);
                                            videoBeans.get(position).setCollectionCount(videoBeans.get(position).getCollectionCount() - 1);
                                            videoAdapter.notifyItemChanged(position, "payload");
                                        } else {
                                            videoBeans.get(position).setLiked(true);
                                            videoBeans.get(position).setCollectionCount(videoBeans.get(position).getCollectionCount() + 1);
                                            videoAdapter.notifyItemChanged(position, "payload");
                                        }
                                    }
                                } else {
                                    ToastUtils.toast(getActivity(), "取消点赞失败");
                                }
                                // Cleared on every success, including a non-zero code, so the next
                                // like can be sent.
                                isRequestLike = false;
                            }

                            @Override
                            public void onFailed() {
                                ToastUtils.toast(getActivity(), "网络连接失败");
                                isRequestLike = false;
                            }
                        }, null);
    }

    private void getCommentList(int videoId, int position) {
        Map<String, String> map = new HashMap<>();
        map.put("videoId", String.valueOf(videoId));

        AtmosHttp.getInstance()
                .get(Api.COMMENT_LIST, map, CommentListResponse.class,
                        new HttpCallback<CommentListResponse>() {
                            @Override
                            public void onSuccess(CommentListResponse commentListResponse) {
                                // The comments are fetched before the popup opens; the popup
                                // receives them with the video id, its position and the listener
                                // that writes back the new reply count.
                                if (commentListResponse.getCode() == 0) {
                                    new XPopup.Builder(getActivity())
                                            .moveUpToKeyboard(false)//如果不加这个，评论弹窗会移动到软键盘上面
                                            .enableDrag(true)
                                            .isDestroyOnDismiss(true)
                                            .asCustom(new CommentPopup(getActivity(), commentListResponse.getData(), videoId, position, onCommentSuccessClickListener))
                                            .show();
                                } else {
                                    ToastUtils.toast(getActivity(), commentListResponse.getMsg());
                                }
                            }

                            @Override
                            public void onFailed() {
                                ToastUtils.toast(getActivity(), "网络连接失败");
                            }
                        }, null);
    }

    private void requestUserFollow(int userId) {
        AtmosHttp.getInstance()
                .post(Api.USER_FOLLOW + "beFollowUserId=" + userId + "&userId=" + Constant.USER_ID, null, BaseResponse.class,
                        new HttpCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse baseResponse) {
                                if (baseResponse.getCode() == 0) {
                                    // Every loaded video by the followed creator is marked and
                                    // redrawn, because one creator can appear on several pages.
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

    private void addComment(String comment, int userId, int videoId) {
        if (StringUtils.isBlank(comment)) {
            ToastUtils.toast(ChannelPlayActivity.this, "评论不能为空");
            return;
        }

        // 评论内容需编码，避免 & 等字符改写其他参数
        String url = Api.COMMENT_ADD + "videoId=" + videoId + "&content=" + Uri.encode(comment) + "&userId=" + userId;
        // Copied now because mCurrentPosition changes if the user scrolls while the request is
        // running.
        final int position = mCurrentPosition;
        AtmosHttp.getInstance()
                .post(url, null, CommentAddResponse.class,
                        new HttpCallback<CommentAddResponse>() {
                            @Override
                            public void onSuccess(CommentAddResponse commentAddResponse) {
                                if (commentAddResponse.getCode() == 0) {
                                    // On success the count goes up by one on the video the comment
                                    // was sent for, even if another page is current by now.
                                    videoBeans.get(position).setReplyCount(videoBeans.get(position).getReplyCount() + 1);
                                    videoAdapter.notifyItemChanged(position, "payload");
                                } else {
                                    ToastUtils.toast(ChannelPlayActivity.this, commentAddResponse.getMsg());
                                }

                            }

                            @Override
                            public void onFailed() {
                                ToastUtils.toast(ChannelPlayActivity.this, "网络连接失败");
                            }
                        }, null);
    }

}
