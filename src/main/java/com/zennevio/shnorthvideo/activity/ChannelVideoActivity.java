/*
 * Hosts a ChannelVideoFragment that does the video paging and playback, and passes it the Intent's
 * position, paging numbers, video list and category id. The activity itself handles only the back
 * button and a bottom comment input. A comment is posted for the video the fragment reports
 * through getCurrentId(), and on success the fragment is asked to add one to its reply count.
 * Without an Intent the screen closes at once.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.StringUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.base.BaseActivity;
import com.zennevio.shnorthvideo.bean.CommentAddResponse;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.fragment.ChannelVideoFragment;
import com.zennevio.shnorthvideo.widget.EditTextBottomPopup;

import java.util.List;

public class ChannelVideoActivity extends BaseActivity {

    private LinearLayout rlComment;
    private LinearLayout llBack;
    /**
     * Created in initData; the comment input reads the current video id from it and tells it when
     * a reply has been added.
     */
    private ChannelVideoFragment channelVideoFragment;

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
        return R.layout.activity_channel_video;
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
        llBack = findViewById(R.id.llBack);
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
                EditTextBottomPopup textBottomPopup = new EditTextBottomPopup(ChannelVideoActivity.this);
                new XPopup.Builder(ChannelVideoActivity.this)
                        .autoOpenSoftInput(true)
                        .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                String comment = textBottomPopup.getComment();
                                // Empty text means the input was closed without writing, so
                                // nothing is sent; whitespace-only text is caught by addComment.
                                if (!comment.isEmpty()) {
                                    // Uses the id of the video the fragment shows when the popup
                                    // closes.
                                    addComment(comment, Constant.USER_ID, channelVideoFragment.getCurrentId());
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
        if (intent != null) {
            // categoryId is read here as a String extra and handed to the fragment in that form.
            String categoryId = intent.getStringExtra("categoryId");
            int position = intent.getIntExtra("position", 0);
            int pageNo = intent.getIntExtra("pageNo", 1);
            int pageSize = intent.getIntExtra("pageSize", 10);
            int totalCount = intent.getIntExtra("totalCount", 0);
            // Unchecked cast; if the "videos" extra is absent, the fragment receives null.
            List<VideoBean> videoBeans = (List<VideoBean>) intent.getSerializableExtra("videos");

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            channelVideoFragment = new ChannelVideoFragment(
                    position,
                    pageNo,
                    pageSize,
                    totalCount,
                    videoBeans,
                    categoryId
            );
            // The fragment is placed in R.id.fl and tagged with its own title.
            transaction.add(R.id.fl, channelVideoFragment, channelVideoFragment.getTitle());
            transaction.commit();
        } else {
            // Without an Intent there is nothing to play, so the screen closes.
            finish();
        }


    }

    private void addComment(String comment, int userId, int videoId) {
        // Blank or whitespace-only text is rejected with a toast before any request is made.
        if (StringUtils.isBlank(comment)) {
            ToastUtils.toast(ChannelVideoActivity.this, "评论不能为空");
            return;
        }

        // 评论内容需编码，避免 & 等字符改写其他参数
        String url = Api.COMMENT_ADD + "videoId=" + videoId + "&content=" + Uri.encode(comment) + "&userId=" + userId;
        AtmosHttp.getInstance()
                .post(url, null, CommentAddResponse.class,
                        new HttpCallback<CommentAddResponse>() {
                            @Override
                            public void onSuccess(CommentAddResponse commentAddResponse) {
                                if (commentAddResponse.getCode() == 0) {
                                    // The fragment updates its own count, so this activity keeps
                                    // no list of videos.
                                    channelVideoFragment.replyPlusOne();
                                } else {
                                    ToastUtils.toast(ChannelVideoActivity.this, commentAddResponse.getMsg());
                                }

                            }

                            @Override
                            public void onFailed() {
                                ToastUtils.toast(ChannelVideoActivity.this, "网络连接失败");
                            }
                        }, null);
    }
}
