/*
 * Shows a vertically paged, full-screen video feed: video lists are fetched page by page into a
 * RecyclerView driven by a ViewPagerLayoutManager, and one shared EmptyControlVideo player is
 * moved into each page as it is selected. Refresh and load-more reset or advance pageNo. Each
 * successful response gets per-video height/width ratios before it is handed to VideoAdapter,
 * whose returned list becomes videoBeans. Adapter callbacks for like, follow, comment and avatar
 * taps call the server and patch videoBeans in place with payload updates. Visibility changes
 * pause or resume the player, and FollowEvent posts on EventBus either reload the feed or update
 * follow flags.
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
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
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
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.bean.VideoListResponse;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.event.FollowEvent;
import com.zennevio.shnorthvideo.widget.CommentPopup;
import com.zennevio.shnorthvideo.widget.EmptyControlVideo;
import com.zennevio.shnorthvideo.widget.OnViewPagerListener;
import com.zennevio.shnorthvideo.widget.ViewPagerLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class HomeVideoFragment extends BaseFragment {
    private static final String TAG = "HomeVideoFragment";
    private RecyclerView rv;
    private RefreshLayout refreshLayout;
    /**
     * Total item count reported by the server; load-more compares it with pageNo * pageSize to
     * decide whether another page exists.
     */
    private int totalCount;
    List<VideoBean> videoBeans = new ArrayList<>();
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Adapter position of the page the player was last started on; onPageSelected uses it to
     * ignore re-selection of the same page, and onPageRelease uses it to decide when to release
     * the player.
     */
    private int mCurrentPosition;
    private VideoAdapter videoAdapter;
    private EmptyControlVideo videoPlayer;
    /**
     * True while a like request is in flight; only the double-tap path checks it, so repeated
     * double taps do not send overlapping likes.
     */
    private boolean isRequestLike = false;
    private String titleText;
    private int tabIndex = 1;
    private boolean isVisible = false;
    private ImageView imageView;
    /**
     * Set once playback has started, so onVisible does not restart page 0 on every return to this
     * tab.
     */
    private boolean hasStartPlay = false;
    /**
     * Container height divided by width, measured in onCreateView; 0 means not yet measured, which
     * initList checks before passing it to the adapter.
     */
    private float ratioContainer = 0.f;


    /**
     * Called by CommentPopup after a comment is posted; the "payload" argument asks RecyclerView
     * for a partial rebind of that item rather than a full one.
     */
    private CommentPopup.OnCommentSuccessClickListener onCommentSuccessClickListener = new CommentPopup.OnCommentSuccessClickListener() {
        @Override
        public void onCommentSuccessClick(int position, int replyCount) {
            videoBeans.get(position).setReplyCount(replyCount);
            videoAdapter.notifyItemChanged(position, "payload");
        }
    };

    private VideoAdapter.OnNameClickListener onNameClickListener = new VideoAdapter.OnNameClickListener() {
        @Override
        public void onNameClick(int position) {

        }
    };

    /**
     * Opens the creator's profile only when the creator is not the logged-in user, passing the
     * creator object as the "user" extra.
     */
    private VideoAdapter.OnHeadClickListener onHeadClickListener = new VideoAdapter.OnHeadClickListener() {
        @Override
        public void onHeadClick(int position) {
            if (Constant.USER_ID != videoBeans.get(position).getCreator().getId()) {
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                intent.putExtra("user", videoBeans.get(position).getCreator());
                startActivity(intent);
            }
        }
    };

    /**
     * Follows the creator of the tapped video; requestUserFollow then marks every listed video by
     * that creator as followed.
     */
    private VideoAdapter.OnFollowClickListener onFollowClickListener = new VideoAdapter.OnFollowClickListener() {
        @Override
        public void onFollowClick(int position) {
            requestUserFollow(videoBeans.get(position).getCreator().getId());
        }
    };

    /**
     * The like button toggles: httpLikeVideo flips liked and the count based on the state at the
     * time the server answers, and this path does not check isRequestLike.
     */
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

    /**
     * A double tap only ever likes: it is ignored when the video is already liked or while another
     * like request is still pending.
     */
    private VideoAdapter.OnCrazyLikeClickListener onCrazyLikeClickListener = new VideoAdapter.OnCrazyLikeClickListener() {
        @Override
        public void onCrazyLikeClick(int position) {
            if (!isRequestLike && !videoBeans.get(position).isLiked()) {
                httpLikeVideo(Constant.USER_ID, position);
            }
        }
    };

    /**
     * Tapping the video toggles the shared player between pause and resume according to its
     * current state.
     */
    private VideoAdapter.OnLikeViewPlayPauseListener onLikeViewPlayPauseListener = new VideoAdapter.OnLikeViewPlayPauseListener() {
        @Override
        public void onLikeViewPlayPause(int position) {
            // state 2: playing
            if (videoPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
                videoPlayer.onVideoPause();
            }else{
                videoPlayer.onVideoResume();
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_home_video;
    }

    /**
     * Used when the system re-creates the fragment; initData then reads the title and tab back from
     * the arguments.
     */
    public HomeVideoFragment() {
    }

    /**
     * The title and tab are also stored in the arguments bundle, so a copy rebuilt by the system
     * through the empty constructor gets the same values back in initData.
     */
    public HomeVideoFragment(String title, int tabIndex){
        this.titleText = title;
        this.tabIndex = tabIndex;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putInt("tabIndex", tabIndex);
        setArguments(arguments);
    }

    @Override
    protected void findViews(View view) {
        rv = (RecyclerView) view.findViewById(R.id.rv);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // Pull-to-refresh discards the old list and builds a fresh adapter through initList before
        // page 1 is requested, so stale items and positions from the previous feed are not reused.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                videoBeans = new ArrayList<>();
                mCurrentPosition = 0;
                pageNo = 1;
                pageSize = 10;
                totalCount = 0;
                initList();
                requestVideoList(pageNo, pageSize);
            }
        });

        // Example with totalCount 25 and pageSize 10: pageNo 1 gives 10 < 25 and loads page 2, and
        // pageNo 2 gives 20 < 25 and loads page 3. At pageNo 3, 30 >= 25, so the footer closes
        // after a 1000 ms delay and a toast is shown.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (pageNo * pageSize >= totalCount) {
                    refreshlayout.finishLoadMore(1000);
                    ToastUtils.toast(getContext(), "没有更多了");
                    return;
                }
                pageNo++;
                requestVideoList(pageNo, pageSize);
            }
        });


        // One looping player is created per view and reused for every page; startPlay only moves
        // it between containers and calls setUp again.
        videoPlayer = new EmptyControlVideo(getActivity());
        videoPlayer.setLooping(true);
        imageView = new ImageView(getActivity());
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The arguments are read here rather than trusting the fields, so both constructor paths
        // end in the same state.
        titleText = getArguments().getString("title");
        tabIndex = getArguments().getInt("tabIndex");
        ImmersionBar.with(this)
                .titleBar(R.id.rlTop)
                .init();
        initList();
        requestVideoList(pageNo, pageSize);
        // Registration is paired with the unregister in onDestroy; without it onFollowEvent would
        // never be called.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        isVisible = true;
        // The player factory is set to the Exo2 manager every time the page is shown, so it is in
        // place before any startPlay below.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        // Covers data that arrived while the fragment was hidden: onInitComplete skips autoplay
        // when isVisible is false, so the first page is started here instead.
        if (!hasStartPlay) {
            if (videoBeans != null && videoBeans.size() > 0) {
                hasStartPlay = true;
                startPlay(0);
            }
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
    public String getTitle() {
        return titleText;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops FollowEvent delivery to a destroyed fragment; the player is released because it is
        // not owned by any adapter item.
        EventBus.getDefault().unregister(this);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The listener runs on every layout pass, so the ratio follows size changes. For example,
        // 2340 high by 1080 wide gives about 2.17, which is pushed into the current adapter
        // whenever one exists.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ratioContainer = (float) view.getHeight() / (float) view.getWidth();
                if (videoAdapter != null) {
                    videoAdapter.setRatioContainer(ratioContainer);
                }
            }
        });
        return view;
    }

    @Subscribe
    public void onFollowEvent(FollowEvent event) {
        // Tab 1 loads from the follow-video endpoint, so a follow change resets paging and reloads
        // the list. Other tabs just update the followed flag on every item by that creator.
        if (tabIndex == 1) {
            videoBeans = new ArrayList<>();
            mCurrentPosition = 0;
            pageNo = 1;
            pageSize = 10;
            totalCount = 0;
            initList();
            requestVideoList(pageNo, pageSize);
        }else{
            for (int i = 0; i < videoBeans.size(); i++) {
                if (event.getId() == videoBeans.get(i).getCreator().getId()) {
                    videoBeans.get(i).getCreator().setFollowed(event.isFollowed());
                    videoAdapter.notifyItemChanged(i, "payload");
                }
            }
        }
    }



    /**
     * Example: a 1080x1920 video has ratio about 1.78, below a 2.17 container, so it is fitted
     * with the default show type, while taller videos are cropped to fill. A zero width makes the
     * ratio Infinity or NaN, and both fail the comparison and take the crop branch.
     */
    private void startPlay(int position){
        if (videoBeans.get(position).getRatio() < ratioContainer) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        }else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
        }

        AtmosImage.getInstance().display(videoBeans.get(position).getCoverImageUrl(), imageView, R.drawable.default_home_video, R.drawable.default_home_video);
        videoPlayer.setThumbImageView(imageView);
        FrameLayout frameLayout = rv.getChildAt(0).findViewById(R.id.flContainer);
        // A View can have only one parent, so the player is detached from its previous FrameLayout
        // before it is added; otherwise addView would throw IllegalStateException.
        ViewParent vp = videoPlayer.getParent();
        if (vp != null && vp instanceof FrameLayout) {
            FrameLayout flVideo = (FrameLayout) vp;
            flVideo.removeView(videoPlayer);
        }
        frameLayout.addView(videoPlayer);
        // setUp with cache enabled replaces the previous URL, and startPlayLogic starts playback
        // with the cover image shown as the thumbnail until frames arrive.
        videoPlayer.setUp(videoBeans.get(position).getPlayUrl(), true, "");
        videoPlayer.startPlayLogic();
    }

    private void requestVideoList(int pageNo , int pageSize) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("pageNo", String.valueOf(pageNo));
        data.put("pageSize", String.valueOf(pageSize));
        data.put("userId", String.valueOf(Constant.USER_ID));
        // Tab 2 requests the general video list, and every other tabIndex requests the
        // follow-video list; userId is always sent.
        AtmosHttp.getInstance().get(tabIndex == 2 ? Api.QUERY_VIDEO_LIST : Api.QUERY_FOLLOW_VIDEO_LIST, data, VideoListResponse.class, new HttpCallback<VideoListResponse>() {
            @Override
            public void onSuccess(VideoListResponse response) {
                // Here pageNo is the method parameter captured by the callback, not the field, so
                // the refresh or load-more indicator that closes matches the page this request
                // asked for.
                if (pageNo == 1) {
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                }
                if (response.getCode() == 0) {
                    if (response.getData() != null) {
                        List<VideoBean> data = response.getData().getPageData();
                        totalCount = response.getData().getTotalCount();
                        getCoverRatiosAndRefreshList(data);
                    }
                }
            }

            @Override
            public void onFailed() {
                if (pageNo == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                    // The failed page is asked for again at the next load-more.
                    if (HomeVideoFragment.this.pageNo == pageNo) HomeVideoFragment.this.pageNo--;
                }
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);


    }

    /**
     * Ratios are height over width, the same form as ratioContainer, so startPlay can compare them
     * directly.
     */
    private void getCoverRatiosAndRefreshList(List<VideoBean> data) {
        for (int i = 0; i < data.size(); i++) {
            float ratio = (float) data.get(i).getHeight() / (float) data.get(i).getWidth();
            data.get(i).setRatio(ratio);
        }
        List<VideoBean> videoBeanList = videoAdapter.addList(data);
        if (videoBeanList != null) {
            // The list returned by the adapter replaces videoBeans when it is not null, so the
            // positions passed to the click listeners are looked up in that list.
            videoBeans = videoBeanList;
        }
    }

    private void initList() {
        videoAdapter = new VideoAdapter(getActivity(), videoBeans, onNameClickListener, onHeadClickListener, onFollowClickListener, onLikeClickListener, onCommentClickListener, onShareClickListener, onCrazyLikeClickListener, onLikeViewPlayPauseListener);
        // When layout has not been measured yet, the global layout listener in onCreateView
        // supplies the ratio later.
        if (ratioContainer != 0.f) {
            videoAdapter.setRatioContainer(ratioContainer);
        }
        ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(getActivity(), RecyclerView.VERTICAL);
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // Autoplay of the first item on layout completion happens only for a fresh list
                // and only when the tab is visible; otherwise onVisible starts it.
                if (pageNo == 1 && isVisible) {
                    hasStartPlay = true;
                    startPlay(0);
                }
            }
            @Override
            public void onPageRelease(boolean isNext, int position) {
                if (mCurrentPosition == position) {
                    videoPlayer.release();
                }
            }
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Skips re-selection of the page already playing, so the player is not set up
                // again for the same video.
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

    private void httpLikeVideo(int userId, int position) {
        isRequestLike = true;
        // The ids are sent as query parameters in the URL, and the post body is null.
        String url = Api.LIKE_VIDEO + "userId=" + userId + "&videoId=" + videoBeans.get(position).getId();
        AtmosHttp.getInstance().post(url, null, LikeVideoResponse.class, new HttpCallback<LikeVideoResponse>() {
            @Override
            public void onSuccess(LikeVideoResponse response) {
                if (response.getCode() == 0) {
                    // The direction of the toggle is taken from the local liked flag at response
                    // time: liked becomes false with the count minus 1, otherwise true with the
                    // count plus 1.
                    if (videoBeans.get(position).isLiked()) {
                        // 取消点赞
                        videoBeans.get(position).setLiked(false);
                        videoBeans.get(position).setCollectionCount(videoBeans.get(position).getCollectionCount() - 1);
                        videoAdapter.notifyItemChanged(position, "payload");
                    }else{
                        // 点赞
                        videoBeans.get(position).setLiked(true);
                        videoBeans.get(position).setCollectionCount(videoBeans.get(position).getCollectionCount() + 1);
                        videoAdapter.notifyItemChanged(position, "payload");
                    }
                }else {
                    ToastUtils.toast(getActivity(), "点赞失败");
                }
                // Cleared on every outcome, including the failure path below, so double-tap likes
                // are not blocked permanently.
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
        Map<String, String> data = new HashMap<String, String>();
        data.put("videoId", String.valueOf(videoId));
        AtmosHttp.getInstance().get(Api.COMMENT_LIST, data, CommentListResponse.class, new HttpCallback<CommentListResponse>() {
            @Override
            public void onSuccess(CommentListResponse response) {
                // The popup is built only after the comment list loads. It is destroyed on dismiss
                // and gets position and the success listener so a new comment can update this
                // item's reply count.
                if (response.getCode() == 0) {
                    new XPopup.Builder(getActivity())
                            .moveUpToKeyboard(false)
                            .enableDrag(true)
                            .isDestroyOnDismiss(true)
                            .asCustom(new CommentPopup(getActivity(), response.getData(), videoId, position, onCommentSuccessClickListener))
                            .show();
                }else {
                    ToastUtils.toast(getActivity(), response.getMsg());
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

    private void requestUserFollow(int userId) {
        // The followed user and the current user are sent as query parameters, and the post body
        // is null.
        String url = Api.USER_FOLLOW + "beFollowUserId=" + userId + "&userId=" + Constant.USER_ID;
        AtmosHttp.getInstance().post(url, null, BaseResponse.class, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getCode() == 0) {
                    // Every video by the followed creator is marked followed, not only the tapped
                    // one, so their follow buttons all update together.
                    for (int i = 0; i < videoBeans.size(); i++) {
                        if (userId == videoBeans.get(i).getCreator().getId()) {
                            videoBeans.get(i).getCreator().setFollowed(true);
                            videoAdapter.notifyItemChanged(i, "payload");
                        }
                    }
                }else {
                    ToastUtils.toast(getActivity(), "关注失败");
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(getActivity(), "网络连接失败");
            }
        }, null);
    }

}
