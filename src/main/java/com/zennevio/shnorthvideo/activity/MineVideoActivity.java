/*
 * Hosts a MineVideoFragment that plays one user's video list, handing it the list, position and
 * paging extras from the intent, and puts a comment bar over it. The comment popup sends its text
 * when it closes, using the fragment's current video id, and on success asks the fragment to raise
 * that video's reply count by one. The fragment field is only set in initData, so that step must
 * come before any comment is sent.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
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
import com.zennevio.shnorthvideo.fragment.MineVideoFragment;
import com.zennevio.shnorthvideo.widget.EditTextBottomPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class MineVideoActivity extends BaseActivity {
    private LinearLayout rlComment;
    private LinearLayout llBack;
    /**
     * Created in initData; both the video id for a comment and the reply-count update after a
     * successful comment go through it.
     */
    private MineVideoFragment mineVideoFragment;

    @Override
    protected int getContentView() {
        return R.layout.activity_channel_video;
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
        ImmersionBar.with(this).statusBarColor(R.color.transparent).
                titleBar(R.id.llTop).statusBarDarkFont(false).init();
    }

    @Override
    protected void findViews() {
        rlComment = (LinearLayout) findViewById(R.id.rlComment);
        llBack = (LinearLayout) findViewById(R.id.llBack);
    }

    @Override
    protected void setListeners() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the comment bar opens a text popup with the keyboard raised; the comment is sent
        // only when the popup is dismissed.
        rlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextBottomPopup textBottomPopup = new EditTextBottomPopup(MineVideoActivity.this);
                new XPopup.Builder(MineVideoActivity.this)
                        .autoOpenSoftInput(true)
                        .isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onShow(BasePopupView popupView) {

                            }

                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                String comment = textBottomPopup.getComment();
                                if (!comment.isEmpty()) {
                                    // The video id is read from the fragment when the popup
                                    // closes, so it is the video shown at that moment.
                                    addComment(comment, Constant.USER_ID, mineVideoFragment.getCurrentId());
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
        // Without an intent there is no list to show, so the screen closes at once.
        if (intent == null) {
            finish();
            return;
        }
        int key = intent.getIntExtra("key", 0);
        int position = intent.getIntExtra("position", 0);
        int pageNo = intent.getIntExtra("pageNo", 1);
        int pageSize = intent.getIntExtra("pageSize", 10);
        int totalCount = intent.getIntExtra("totalCount", 0);
        int beQueryId = intent.getIntExtra("beQueryId", 0);
        List<VideoBean> videos = (List<VideoBean>) intent.getSerializableExtra("videos");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each extra is passed on unchanged; missing ones fall back to key 0, position 0, page 1,
        // size 10, total 0 and id 0.
        mineVideoFragment = new MineVideoFragment(position, pageNo, pageSize, totalCount, videos, beQueryId, key);
        // The fragment goes into the fl container, tagged with its own title.
        ft.add(R.id.fl,mineVideoFragment, mineVideoFragment.getTitle());
        ft.commit();
    }

    /**
     * Blank text shows a toast and sends nothing; otherwise the encoded text and both ids go as
     * query parameters on a post with no body.
     */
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
        AtmosHttp.getInstance().post(url, null, CommentAddResponse.class, new HttpCallback<CommentAddResponse>() {
            @Override
            public void onSuccess(CommentAddResponse response) {
                if (response.getCode() == 0) {
                    // The fragment decides which item's reply count goes up, since only it tracks
                    // the current page.
                    mineVideoFragment.replyPlusOne();
                } else {
                    ToastUtils.toast(MineVideoActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(MineVideoActivity.this, "网络连接失败");
            }
        }, null);
    }
}
