/*
 * A bottom sheet that offers actions for one video: a horizontal row of sample users to send to,
 * and a horizontal row of share targets. onCreate binds the views and calls initList, which
 * attaches both adapters and then fills the share list, adding a delete entry only for the video's
 * creator. Tapping a share entry closes the sheet, then opens a save or share popup chosen by list
 * index, or deletes the video on the server and reports the caller's position back on success.
 */
package com.zennevio.shnorthvideo.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.HttpCallback;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.adapter.LetterAdapter;
import com.zennevio.shnorthvideo.adapter.ShareAdapter;
import com.zennevio.shnorthvideo.bean.BaseResponse;
import com.zennevio.shnorthvideo.bean.ShareBean;
import com.zennevio.shnorthvideo.bean.UserBean;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.common.Constant;
import com.zennevio.shnorthvideo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class SharePopup extends BottomPopupView implements View.OnClickListener {
    private RecyclerView rvLetter;
    private RecyclerView rvShare;
    private LetterAdapter letterAdapter;
    private ShareAdapter shareAdapter;
    private TextView tvCancel;
    /**
     * Codes handed to SaveSharePop to say which target was picked: 11 for the second share entry,
     * 12 for the third, 13 for the fourth.
     */
    public static final int SHRAE_WECHAT_FRIEND = 11;
    public static final int SHRAE_WECHAT = 12;
    public static final int SHRAE_QQ = 13;

    /**
     * Backs the share row; setShareDatas appends four or five entries after the adapter is
     * attached, and their order defines the indices handled in onShareItemClick.
     */
    private ArrayList<ShareBean> shareBeans = new ArrayList<>();
    private List<UserBean> userBeans = new ArrayList<>();
    private Activity context;
    private VideoBean videoBean;
    /**
     * Caller-supplied index of this video, handed back through OnDeleteVideoClickListener after a
     * successful delete; not the index of a tapped share entry.
     */
    private int position;
    private OnDeleteVideoClickListener onDeleteVideoClickListener;

    /**
     * Implemented by the caller to act on the video at the given position once the server has
     * confirmed its deletion.
     */
    public interface OnDeleteVideoClickListener {
        void onDeleteVideoClick(int position);
    }

    public SharePopup(Activity context, int position,VideoBean videoBean, OnDeleteVideoClickListener onDeleteVideoClickListener) {
        super(context);
        this.onDeleteVideoClickListener = onDeleteVideoClickListener;
        this.context = context;
        this.position = position;
        this.videoBean = videoBean;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        rvLetter = findViewById(R.id.rvLetter);
        rvShare = findViewById(R.id.rvShare);
        tvCancel = findViewById(R.id.tvCancel);

        tvCancel.setOnClickListener(this);

        // initList must run after the RecyclerViews are found, since it sets their layout managers
        // and adapters.
        initList();
    }

    @Override
    protected void onShow() {
        super.onShow();

    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_share_pop;
    }

    @Override
    protected int getMaxHeight() {
        // Caps the sheet at 70% of the window height, e.g. 1,400 px on a 2,000 px window.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * .7f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the tapped index to an action by the order set in setShareDatas: 0 save, 1 to 3 share
     * with codes 11, 12 and 13, 4 delete. Here the parameter position shadows the field of the
     * same name.
     */
    private ShareAdapter.OnShareItemClickListener onShareItemClickListener = new ShareAdapter.OnShareItemClickListener() {
        @Override
        public void onShareItemClick(View view, int position) {
            // The sheet closes before every action; follow-up popups are built on the stored
            // Activity, and deleteVideo still reads videoBean and the position field after
            // dismissal.
            dismiss();
            switch (position){
                case 0:
                    // Each follow-up popup is raised by the navigation bar height when there is
                    // room for one, ignores back presses and outside touches, and is destroyed on
                    // dismiss.
                    new XPopup.Builder(context)
                            .offsetY(-AppUtil.getNavigationBarHeightIfRoom(context))
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .isDarkTheme(true)
                            .isDestroyOnDismiss(true)
                            .asCustom(new SaveVideoPop(context, videoBean))
                            .show();
                    break;
                case 1:
                    new XPopup.Builder(context)
                            .offsetY(-AppUtil.getNavigationBarHeightIfRoom(context))
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .isDarkTheme(true)
                            .isDestroyOnDismiss(true)
                            .asCustom(new SaveSharePop(context, videoBean, SHRAE_WECHAT_FRIEND))
                            .show();
                    break;
                case 2:
                    new XPopup.Builder(context)
                            .offsetY(-AppUtil.getNavigationBarHeightIfRoom(context))
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .isDarkTheme(true)
                            .isDestroyOnDismiss(true)
                            .asCustom(new SaveSharePop(context, videoBean, SHRAE_WECHAT))
                            .show();
                    break;
                case 3:
                    new XPopup.Builder(context)
                            .offsetY(-AppUtil.getNavigationBarHeightIfRoom(context))
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .isDarkTheme(true)
                            .isDestroyOnDismiss(true)
                            .asCustom(new SaveSharePop(context, videoBean, SHRAE_QQ))
                            .show();
                    break;
                // Index 4 exists only when setShareDatas appended the delete entry, that is, when
                // the current user created the video.
                case 4:
                    deleteVideo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any tap on a user shows a success toast and closes the sheet; no request is made.
     */
    private LetterAdapter.OnUserItemClickListener onUserItemClickListener = new LetterAdapter.OnUserItemClickListener() {
        @Override
        public void onUserItemClick(View view, int position) {
            ToastUtils.toast(context, "分享成功");
            dismiss();
        }
    };

    private void initList() {
        rvLetter.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        letterAdapter = new LetterAdapter(context, creatTestData(), onUserItemClickListener);
        rvLetter.setAdapter(letterAdapter);

        // The adapter receives shareBeans while it is still empty; setShareDatas fills it next.
        rvShare.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        shareAdapter = new ShareAdapter(context, shareBeans, onShareItemClickListener);
        rvShare.setAdapter(shareAdapter);

        setShareDatas();
    }

    private void setShareDatas() {
        shareBeans.add(new ShareBean(R.string.icon_download, "保存", R.color.color_download_iconbg));
        shareBeans.add(new ShareBean(R.string.icon_friends, "朋友圈", R.color.color_wechat_iconbg));
        shareBeans.add(new ShareBean(R.string.icon_wechat, "微信", R.color.color_wechat_iconbg));
        shareBeans.add(new ShareBean(R.string.icon_qq, "QQ", R.color.color_qq_iconbg));
        // Only the creator of the video may delete it
        if (Constant.USER_ID == videoBean.getCreator().getId()){
            shareBeans.add(new ShareBean(R.string.icon_delete, "删除", R.color.color_FF0041));
        }
        // Needed because the entries are added after setAdapter; without it the row may render
        // with no items.
        shareAdapter.notifyDataSetChanged();
    }

    /**
     * Returns six identical users with the shared avatar URL and a fixed sample name, also storing
     * the list in userBeans.
     */
    private List<UserBean> creatTestData() {
        userBeans = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            UserBean userBean = new UserBean();
            userBean.setAvatarUrl(Constant.AVATAR_URL);
            userBean.setUsername("示例用户");
            userBeans.add(userBean);
        }
        return userBeans;
    }

    private void deleteVideo() {
        // The query is appended straight to Api.DELETE_VIDEO, e.g. videoId=42&userId=7, and a null
        // body is passed.
        AtmosHttp.getInstance().post(Api.DELETE_VIDEO
                        + "videoId=" + videoBean.getId()
                        + "&userId=" + Constant.USER_ID,
                null, BaseResponse.class, new HttpCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // A code of 0 counts as success; any other code shows a failure toast and
                        // does not notify the caller.
                        if (baseResponse.getCode() == 0){
                            LogUtils.e("视频删除成功");
                            // Uses the field position, so the caller is told about the video this
                            // popup was opened for.
                            onDeleteVideoClickListener.onDeleteVideoClick(position);
                        }else {
                            ToastUtils.toast(context, "删除失败");
                        }
                    }

                    @Override
                    public void onFailed() {
                        // Covers a request that fails outright, separate from a received response
                        // with a non-zero code.
                        ToastUtils.toast(context, "网络连接失败");
                    }
                }, null);

    }
}
