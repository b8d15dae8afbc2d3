/*
 * Downloads a video into the public DCIM folder while showing its cover and a circular progress
 * ring, then hands off to a chat app chosen by index. Showing the popup starts the download, and
 * progress updates both the ring and the number. When the download finishes, a media scan is
 * requested and WeChat or QQ/TIM is launched. Closing or destroying the popup asks the shared
 * AtmosHttp instance to cancel, so leaving early stops the transfer.
 */
package com.zennevio.shnorthvideo.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.util.ApkUtils;
import com.zennevio.shnorthvideo.view.CircleProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveSharePop extends CenterPopupView {

    private VideoBean videoBean;
    private CircleProgressBar progressBar;
    private TextView tvProgress;
    private CircleImageView ivCover;
    private Activity activity;
    /**
     * Share target chosen by the caller: SHRAE_WECHAT_FRIEND or SHRAE_WECHAT goes to WeChat, and
     * any other value, SHRAE_QQ included, goes to the QQ branch.
     */
    private int index;

    public static final int SHRAE_WECHAT_FRIEND = 11;
    public static final int SHRAE_WECHAT = 12;
    public static final int SHRAE_QQ = 13;

    public SaveSharePop(Activity activity, VideoBean videoBean, int index) {
        super(activity);
        this.activity = activity;
        this.videoBean = videoBean;
        this.index = index;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_share_download;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.5f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        progressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        ivCover = (CircleImageView) findViewById(R.id.ivCover);
        progressBar.setBackColor(R.color.light_gray);
        progressBar.setProgColor(R.color.red);
        AtmosImage.getInstance().display(videoBean.getCoverImageUrl(), ivCover, R.drawable.default_home_video, R.drawable.default_home_video);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The file name is the creation time as yyyyMMddHHmm, a dash and the creator's username
        // with slashes replaced, then .mp4, e.g. twelve digits, -, a_b for a/b. getCreator() must
        // not be null, and a null username becomes the text null through concatenation.
        downloadVideo(videoBean.getDownloadUrl(), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator,
                dealDateFormat(videoBean.getCreateTime()) + "-" + toFileNamePart(videoBean.getCreator().getUsername()) + ".mp4");
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        AtmosHttp.getInstance().cancel();
    }

    private void downloadVideo(String url, String path, String name) {
        // Only a URL containing mp4 anywhere is downloaded; otherwise a toast says the format is
        // unsupported and the popup closes at once.
        if (url.contains("mp4")) {
            AtmosHttp.getInstance().download(url, path, name, new FileCallback() {

                @Override
                public boolean onAutoFileNameGet(String fileName) {
                    return true;
                }

                @Override
                public void onFinish(String result) {
                    // The popup closes before the follow-up work; path and name are captured from
                    // downloadVideo's parameters, so they still locate the saved file.
                    dismiss();
                    Uri uri = Uri.fromFile(new File(path, name));
                    // The media scan broadcast makes the new file visible to gallery apps.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    if (index == SHRAE_WECHAT_FRIEND || index == SHRAE_WECHAT) {
                        if (ApkUtils.isWechatExist(activity)) {
                            // Only opens the WeChat app's launch screen; the saved video is not
                            // attached to the intent.
                            Intent shareIntent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                            activity.startActivity(shareIntent);
                        } else {
                            ToastUtils.toast(activity, "您的手机没有安装微信哦，请安装后再试");
                        }
                    } else {
                        // QQ is tried first, then TIM, and both open the same mqqwpa chat address;
                        // with neither installed only a toast is shown.
                        if (ApkUtils.isSpecialApplInstalled(activity, "com.tencent.mobileqq")) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800010000&version=1")));
                        } else if(ApkUtils.isSpecialApplInstalled(activity, "com.tencent.tim")){
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800010000&version=1")));
                        } else {
                            ToastUtils.toast(activity, "您的手机没有安装QQ哦，请安装后再试");
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    ToastUtils.toast(activity, "视频保存失败");
                    dismiss();
                }

                @Override
                public void onProgress(int progress) {
                    progressBar.setProgress(progress);
                    tvProgress.setText(String.valueOf(progress));
                    // Reaching 100 shows the success toast and dismisses, independently of
                    // onFinish.
                    if (progress == 100) {
                        ToastUtils.toast(activity, "视频保存成功");
                        dismiss();
                    }
                }
            }, null);
        } else {
            ToastUtils.toast(activity, "暂不支持下载该视频格式");
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AtmosHttp.getInstance().cancel();
    }

    /**
     * Replaces both kinds of slash with underscores so a username cannot add folders to the save
     * path; null passes through unchanged.
     */
    private static String toFileNamePart(String value) {
        if (value == null) {
            return null;
        }
        return value.replace('/', '_').replace('\\', '_');
    }

    /**
     * Parses the server time in the default time zone and round-trips it through Date.toString and
     * a UK-locale parser. It then formats the result to the minute as yyyyMMddHHmm, twelve digits
     * with seconds dropped.
     */
    public static String dealDateFormat(String oldDate) {
        Date date1 = null;
        Date date2 = null;
        DateFormat df2 = null;
        try {
            DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            date1 = df1.parse(oldDate);
            df2 = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.UK);
            date2 = df2.parse(date1.toString());
            df2 = new SimpleDateFormat("yyyyMMddHHmm");
        } catch (ParseException | NullPointerException e) {
            // A creation time that is missing or in another shape names the file by the current time.
            e.printStackTrace();
            return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        }
        return df2.format(date2);
    }
}
