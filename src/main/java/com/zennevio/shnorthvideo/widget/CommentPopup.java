/*
 * Bottom sheet that lists a video's comments and posts new ones. Tapping the placeholder text
 * opens an EditTextBottomPopup with the keyboard raised. When that popup closes, any non-empty
 * text is sent to the comment-add endpoint. On a success code the comment is prepended to the list
 * as the user's own entry, the count label and adapter are refreshed, and the caller is told the
 * item position and the new comment count.
 */
package com.zennevio.shnorthvideo.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.StringUtils;
import com.zennevio.atmos_util.TimeUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.adapter.CommentAdapter;
import com.zennevio.shnorthvideo.bean.CommentAddResponse;
import com.zennevio.shnorthvideo.bean.CommentBean;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CommentPopup extends BottomPopupView implements View.OnClickListener {
    private VerticalRecyclerView vrvComments;
    private TextView tvCommentNum, tvTemp;
    private CommentAdapter adapter;
    /**
     * Replaced by the caller's list when one is given, otherwise stays an empty list, so it is
     * never null after construction.
     */
    private List<CommentBean> datas = new ArrayList<>();
    private Activity context;
    /**
     * position identifies the caller's item and is only echoed back to the success listener;
     * videoId is sent with each new comment.
     */
    private int position, videoId;
    private OnCommentSuccessClickListener onCommentSuccessClickListener;

    public CommentPopup(Activity context, List<CommentBean> datas, int videoId, int position, OnCommentSuccessClickListener onCommentSuccessClickListener) {
        super(context);
        this.context = context;
        if (datas != null) {
            this.datas = datas;
        }
        this.position = position;
        this.videoId = videoId;
        this.onCommentSuccessClickListener = onCommentSuccessClickListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        vrvComments = findViewById(R.id.vrvComments);
        tvCommentNum = findViewById(R.id.tvCommentNum);
        tvTemp = findViewById(R.id.tvTemp);
        tvTemp.setOnClickListener(CommentPopup.this);
        if (datas == null || datas.size() == 0) {
            tvCommentNum.setText("暂无评论");
        } else {
            tvCommentNum.setText(datas.size() + "条评论");
        }
        // With fewer than five comments the list gets a fixed height of half the window, for
        // example 1000px on a 2000px window.
        if (datas.size() < 5) {
            ViewGroup.LayoutParams layoutParams = vrvComments.getLayoutParams();
            layoutParams.height = (int) (XPopupUtils.getWindowHeight(context) * 0.5f);
            vrvComments.setLayoutParams(layoutParams);
        }
        // The adapter is built over the same list that addComment later prepends to before calling
        // notifyDataSetChanged.
        adapter = new CommentAdapter(context, datas);
        vrvComments.setHasFixedSize(true);
        vrvComments.setAdapter(adapter);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_comment_pop;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.7f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvTemp) {
            // A new input popup is created on each tap, so text from an earlier one is not carried
            // over.
            EditTextBottomPopup textBottomPopup = new EditTextBottomPopup(context);
            new XPopup.Builder(getContext())
                    .autoOpenSoftInput(true)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onShow(BasePopupView popupView) {
                        }

                        @Override
                        public void onDismiss(BasePopupView popupView) {
                            // Runs on every dismissal of the input popup, whether by the send
                            // button or otherwise, so any non-empty text typed is posted.
                            // getComment trims, so whitespace-only input arrives here as empty.
                            String comment = textBottomPopup.getComment();
                            if (!comment.isEmpty()) {
                                addComment(comment, Constant.USER_ID, videoId);
                            }
                        }
                    })
                    .asCustom(textBottomPopup).show();
        }
    }

    /**
     * Sends the comment as query parameters with no body, then changes local state only from the
     * response.
     */
    private void addComment(String content, int userId, int videoId) {
        if (StringUtils.isBlank(content)) {
            ToastUtils.toast(context, "评论不能为空");
            return;
        }
        // 对评论内容编码，避免特殊字符破坏请求参数
        String encodedContent = content;
        try {
            // URLEncoder turns spaces into plus signs and other reserved characters into UTF-8
            // percent escapes, so "a b&c" becomes "a+b%26c". If encoding throws, the raw text is
            // used.
            encodedContent = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        String url = Api.COMMENT_ADD + "videoId=" + videoId + "&content=" + encodedContent + "&userId=" + userId;
        AtmosHttp.getInstance().post(url, null, CommentAddResponse.class, new HttpCallback<CommentAddResponse>() {
            @Override
            public void onSuccess(CommentAddResponse response) {
                if (response.getCode() == 0) {
                    // The local entry holds the unencoded text, "我" as author, the current date
                    // and the fixed avatar URL. It goes in at index 0 so the newest comment shows
                    // first.
                    datas.add(0, new CommentBean(content, "我", TimeUtils.getDate(), Constant.AVATAR_URL));
                    tvCommentNum.setText(datas.size() + "条评论");
                    // Receives the count after insertion, so 3 existing comments report 4.
                    onCommentSuccessClickListener.onCommentSuccessClick(position, datas.size());
                    adapter.notifyDataSetChanged();

                } else {
                    // Any non-zero code is reported with this one message.
                    ToastUtils.toast(context, "服务器暂不支持该表情评论");
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.toast(context, "网络连接失败");
            }
        }, null);
    }

    public interface OnCommentSuccessClickListener {
        void onCommentSuccessClick(int pos, int commentNum);
    }
}
