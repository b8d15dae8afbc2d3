/*
 * Plays a single video passed in from a search result and lets the user comment on it. initData
 * wraps the serialized "videoBean" extra in a one-element list and adds a ChannelVideoFragment for
 * it to R.id.fl. The back area closes the activity. Tapping the comment area opens a bottom popup;
 * when it closes, non-empty text is posted for the fragment's current video id with
 * Constant.USER_ID. A 0 response code makes the fragment increment its reply count.
 * channelVideoFragment is assigned in initData and read later by the popup and HTTP callbacks.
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
import com.zennevio.shnorthvideo.fragment.ChannelVideoFragment;
import com.zennevio.shnorthvideo.widget.EditTextBottomPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {
    private LinearLayout llBack;
    private LinearLayout rlComment;
    /**
     * Filled in initData and handed to the fragment as its video list.
     */
    private List<VideoBean> videoBeans = new ArrayList<>();
    private ChannelVideoFragment channelVideoFragment;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).statusBarColor(R.color.black).titleBar(R.id.llTop).statusBarDarkFont(false).init();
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
                // A fresh popup per tap; isDestroyOnDismiss releases it after it closes.
                final EditTextBottomPopup textBottomPopup = new EditTextBottomPopup(SearchResultActivity.this);
                new XPopup.Builder(SearchResultActivity.this).autoOpenSoftInput(true).isDestroyOnDismiss(true)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onShow(BasePopupView popupView) {

                            }

                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                // Read when the popup closes; an empty string skips the request.
                                String comment = textBottomPopup.getComment();
                                // The video id is taken from the fragment at the moment the popup
                                // closes.
                                if (!comment.isEmpty())
                                    addComment(comment, Constant.USER_ID, channelVideoFragment.getCurrentId());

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
            // getSerializableExtra returns null when the extra is absent, and that null is then
            // added as the list's only element.
            videoBeans.add((VideoBean) intent.getSerializableExtra("videoBean"));
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The last argument is null; the numeric arguments are passed as they stand.
            channelVideoFragment = new ChannelVideoFragment(0, 1, 10, 1, videoBeans, null);
            ft.add(R.id.fl, channelVideoFragment, channelVideoFragment.getTitle());
            ft.commit();
        } else {
            finish();
        }
    }

    /**
     * Blank text, including whitespace-only text, gets a toast and no request. Otherwise only the
     * text is escaped, since both ids are ints. A 0 response code calls replyPlusOne, another code
     * shows the server's message, and onFailed shows a fixed network toast.
     */
    private void addComment(String content, int userId, int videoId) {
        if (StringUtils.isBlank(content)) {
            ToastUtils.toast(this, "评论不能为空");
        } else {
            // Example: videoId 3, userId 9 and text "ok?" give a URL ending in
            // videoId=3&content=ok%3F&userId=9.
            String url = Api.COMMENT_ADD + "videoId=" + videoId + "&content=" + encodeQueryValue(content) + "&userId=" + userId;
            AtmosHttp.getInstance().post(url, null, CommentAddResponse.class, new HttpCallback<CommentAddResponse>() {
                @Override
                public void onSuccess(CommentAddResponse commentAddResponse) {
                    if (commentAddResponse.getCode() == 0) {
                        channelVideoFragment.replyPlusOne();
                    } else {
                        ToastUtils.toast(SearchResultActivity.this, commentAddResponse.getMsg());
                    }
                }

                @Override
                public void onFailed() {
                    ToastUtils.toast(SearchResultActivity.this, "网络连接失败");
                }
            }, null);
        }
    }

    /**
     * UTF-8 is required on every Java platform, so the checked exception is not expected and is
     * rethrown unchecked.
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
