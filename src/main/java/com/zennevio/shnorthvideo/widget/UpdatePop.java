/*
 * A centered popup that downloads the app package as soon as it is shown and reports the outcome
 * to its hosting Activity. onCreate binds a progress logo and a percent label and casts the
 * Activity to UpdateCallback; onShow starts the download into Api.PATH_DOWNLOAD under the app
 * name. Progress updates drive the logo and label, finishing or failing reports SUCCESS or FAILED
 * and dismisses, and both dismissal and destruction call cancel on the shared AtmosHttp instance.
 */
package com.zennevio.shnorthvideo.widget;

import android.app.Activity;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_util.LogUtils;
import com.zennevio.atmos_util.ToastUtils;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.common.Api;
import com.zennevio.shnorthvideo.view.ProgressImageView;

import java.util.HashMap;
import java.util.Map;

public class UpdatePop extends CenterPopupView {
    private ProgressImageView ivLogo;
    private TextView tvPercent;
    private Activity activity;
    private String url;
    private UpdateCallback updateCallback;

    public UpdatePop(Activity context, String url) {
        super(context);
        this.activity = context;
        this.url = url;
    }

    @Override
    protected int getMaxHeight() {
        // At most half the window height, e.g. 960 px on a 1,920 px window.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * .5f);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_update_pop;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ivLogo = findViewById(R.id.ivLogoBlue);
        tvPercent = findViewById(R.id.tvPercent);
        // The hosting Activity must implement UpdateCallback, otherwise this cast throws
        // ClassCastException when the popup is created.
        updateCallback = (UpdateCallback) activity;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Runs on every show, so each display starts a new download.
        downloadApk(url, Api.PATH_DOWNLOAD, activity.getString(R.string.app_name));
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Calls cancel on the shared client whenever the popup closes, including the closes
        // triggered from the download callbacks below.
        AtmosHttp.getInstance().cancel();
    }

    private void downloadApk(final String url, final String path, final String name) {
        AtmosHttp.getInstance().download(
                url,
                path,
                name,
                new FileCallback() {
                    @Override
                    public void onFinish(String filePath) {
                        Map<String, String> data = new HashMap<>();
                        // Reports the requested directory and name rather than filePath, matching
                        // the map keys UpdateCallback documents.
                        data.put("path", path);
                        data.put("name", name);
                        updateCallback.onDataResult(UpdateCallbackResult.SUCCESS, data);
                        dismiss();
                    }

                    @Override
                    public void onError(String errorInfo) {
                        updateCallback.onDataResult(UpdateCallbackResult.FAILED, null);
                        dismiss();
                    }

                    @Override
                    public void onProgress(int progress) {
                        ivLogo.setProgress(progress);
                        LogUtils.e(String.valueOf(progress));

                        // Shown as a whole-number percentage, e.g. 42 becomes 42%.
                        tvPercent.setText(String.valueOf(progress) + "%");

                        // At 100 the popup tells the user that installation is being prepared and
                        // closes itself, which also runs onDismiss.
                        if (progress == 100) {
                            ToastUtils.toast(activity, "下载已完成，正在准备安装");
                            dismiss();
                        }
                    }

                    @Override
                    public boolean onAutoFileNameGet(String name) {
                        return true;
                    }
                },
                null
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AtmosHttp.getInstance().cancel();
    }
}
