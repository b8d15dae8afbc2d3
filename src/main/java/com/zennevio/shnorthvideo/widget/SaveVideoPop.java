/*
 * Downloads a video into the public DCIM folder while a circular progress ring and number track
 * it, then asks the media scanner to index the saved file. Showing the popup starts the transfer.
 * Closing or destroying it asks the shared AtmosHttp instance to cancel, so leaving early stops
 * the download.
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
import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.bean.VideoBean;
import com.zennevio.shnorthvideo.view.CircleProgressBar;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveVideoPop extends CenterPopupView {

    private VideoBean videoBean;
    private CircleProgressBar progressBar;
    private TextView tvProgress;
    private Activity activity;

    public SaveVideoPop(Activity activity, VideoBean videoBean) {
        super(activity);
        this.activity = activity;
        this.videoBean = videoBean;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_download;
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
        progressBar.setBackColor(R.color.light_gray);
        // Colors are passed as resource ids; the ring uses the selected-tab color here.
        progressBar.setProgColor(R.color.text_tab_selected);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The name is the creation time as yyyyMMddHHmm, a dash and the creator's username with
        // slashes replaced, then .mp4, e.g. twelve digits, -, a_b for a/b. getCreator() must not
        // be null, and a null username becomes the text null.
        downloadVideo(videoBean.getDownloadUrl(), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator,
                dealDateFormat(videoBean.getCreateTime()) + "-" + toFileNamePart(videoBean.getCreator().getUsername()) + ".mp4");
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        AtmosHttp.getInstance().cancel();
    }

    private void downloadVideo(String url, String path, String name) {
        // Only a URL containing mp4 anywhere is downloaded; any other URL gets an
        // unsupported-format toast and the popup closes at once.
        if (url.contains("mp4")) {
            AtmosHttp.getInstance().download(url, path, name, new FileCallback() {

                @Override
                public boolean onAutoFileNameGet(String fileName) {
                    return true;
                }

                @Override
                public void onFinish(String result) {
                    dismiss();
                    Uri uri = Uri.fromFile(new File(path, name));
                    // Broadcasting a media scan for the saved path makes the file show up in
                    // gallery apps.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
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
                    // At 100 the success toast shows and the popup closes, independently of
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
     * Swaps both slash kinds for underscores so a username cannot add folders to the save path;
     * null passes through.
     */
    private static String toFileNamePart(String value) {
        if (value == null) {
            return null;
        }
        return value.replace('/', '_').replace('\\', '_');
    }

    /**
     * Reads the server time in the default time zone, round-trips it through Date.toString and a
     * UK-locale parser, then writes it to the minute as yyyyMMddHHmm, twelve digits with seconds
     * dropped.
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
