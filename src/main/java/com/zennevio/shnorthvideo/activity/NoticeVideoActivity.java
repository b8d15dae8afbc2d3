/*
 * Plays a video opened from a notice in a full-screen fragment and lets the user post a comment on
 * whichever video that fragment currently shows. initData reads the video id and read flag from
 * the launching intent. It broadcasts the read flag on the event bus and installs
 * NoticeVideoFragment into R.id.fl. Tapping the comment area opens a bottom popup; when it closes,
 * non-empty text goes to the comment endpoint with Constant.USER_ID. A 0 response code makes the
 * fragment bump its reply count. noticeVideoFragment is assigned in initData and read later by the
 * popup and HTTP callbacks.
 */
package com.zennevio.shnorthvideo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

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
import com.zennevio.shnorthvideo.event.NoticeReadEvent;
import com.zennevio.shnorthvideo.fragment.NoticeVideoFragment;
import com.zennevio.shnorthvideo.widget.EditTextBottomPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class NoticeVideoActivity extends BaseActivity {
    private LinearLayout llBack;
    private LinearLayout rlComment;
    private NoticeVideoFragment noticeVideoFragment;
    private int videoId;
    /**
     * Stays false when the intent has no "hasRead" extra, and that false is still posted in the
     * read event.
     */
    private boolean hasRead = false;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).statusBarColor(R.color.transparent).titleBar(R.id.llTop).statusBarDarkFont(false).init();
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
                // A new popup is built on every tap; isDestroyOnDismiss tears it down after
                // closing, so no text carries over between taps.
                final EditTextBottomPopup textBottomPopup = new EditTextBottomPopup(NoticeVideoActivity.this);
                new XPopup.Builder(NoticeVideoActivity.this).autoOpenSoftInput(true).isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onShow(BasePopupView popupView) {

                            }

                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                // The comment is collected when the popup closes, not from a send
                                // action, so posting is driven entirely by what getComment holds
                                // at dismissal.
                                String comment = textBottomPopup.getComment();
                                // isEmpty only rejects "", so whitespace-only text reaches
                                // addComment, where StringUtils.isBlank stops it with a toast.
                                if (!comment.isEmpty())
                                    addComment(comment, Constant.USER_ID, noticeVideoFragment.getCurrentId());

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
            // Falls back to 0 when the extra is missing.
            videoId = intent.getIntExtra("videoId", 0);
            hasRead = intent.getBooleanExtra("hasRead", false);
            // Posted before the fragment exists, once per initData call, carrying the flag as
            // received.
            EventBus.getDefault().post(new NoticeReadEvent(hasRead));
            ArrayList<VideoBean> videoBeans = new ArrayList<VideoBean>();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment starts with an empty list, so videoId is the only thing this screen
            // gives it. replace drops a fragment the system restored into R.id.fl, so one shows.
            noticeVideoFragment = new NoticeVideoFragment(videoId, videoBeans);
            ft.replace(R.id.fl, noticeVideoFragment, noticeVideoFragment.getTitle());
            ft.commit();
        } else {
            finish();
        }
    }

    /**
     * Only the text is escaped; both ids are ints and go in as plain digits. The request is a POST
     * with no body. A code of 0 adds one to the fragment's reply count, any other code shows the
     * server's message, and a transport failure shows a fixed network toast.
     */
    private void addComment(String content, int userId, int videoId) {
        if (StringUtils.isBlank(content)) {
            ToastUtils.toast(this, "评论不能为空");
        } else {
            // Example: videoId 5, userId 7 and text "a b&c" give a URL ending in
            // videoId=5&content=a+b%26c&userId=7, so the & in the text cannot split the query.
            String url = Api.COMMENT_ADD + "videoId=" + videoId + "&content=" + encodeQueryValue(content) + "&userId=" + userId;
            AtmosHttp.getInstance().post(url, null, CommentAddResponse.class, new HttpCallback<CommentAddResponse>() {
                @Override
                public void onSuccess(CommentAddResponse commentAddResponse) {
                    if (commentAddResponse.getCode() == 0) {
                        noticeVideoFragment.replyPlusOne();
                    } else {
                        ToastUtils.toast(NoticeVideoActivity.this, commentAddResponse.getMsg());
                    }
                }

                @Override
                public void onFailed() {
                    ToastUtils.toast(NoticeVideoActivity.this, "网络连接失败");
                }
            }, null);
        }
    }

    /**
     * Every Java platform must support UTF-8, so the checked exception is not expected; it is
     * rethrown unchecked so callers need no try block.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected String titleText() {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_channel_video;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }
}
