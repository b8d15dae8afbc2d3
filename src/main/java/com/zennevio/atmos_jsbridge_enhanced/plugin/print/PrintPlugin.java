/*
 * Downloads a file from a URL given by JavaScript and sends it to the Android print service as a
 * PDF. The work is a chain of asynchronous steps that share the url and tempPath fields. handler
 * asks for write permission (33007), and the grant starts the download under a progress dialog.
 * The download's onFinish asks for read permission (33008), and that grant passes the saved file
 * to PdfPrintAdapter through PrintManager. Download errors are reported to the caller as a
 * failure.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.print;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;

import com.google.gson.Gson;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_util.StringUtils;

import java.io.File;

/**
 * 打印插件
 */
public class PrintPlugin extends BasePlugin {

    /**
     * 加载弹出框
     */
    private ProgressDialog progressDialog;
    private String url;
    private String tempPath;

    public PrintPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
        // The dialog is created once here and reused for every call; handler only changes its
        // message.
        initDialog();
    }

    /**
     * 打印已下载好的文件
     *
     * @param path 文件本地地址
     */
    private void printFile(String path) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
        // PdfPrintAdapter opens the file with PdfRenderer, so layout fails for a file it cannot
        // read as a PDF.
        printManager.print("打印" + "PDF", new PdfPrintAdapter(activity, path), builder.build());
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        if (data != null) {
            Param param = new Gson().fromJson(data, Param.class);
            if (!StringUtils.isBlank(param.getUrl())) {
                this.url = param.getUrl();
                // isEmpty is used, not isBlank, so a message of only spaces is shown as it is; a
                // null or empty message falls back to the default text.
                progressDialog.setMessage(StringUtils.isEmpty(param.getMessage()) ? "打印准备中" : param.getMessage());
                checkPermissions(33007, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                callBackFailed("文件地址为空");
            }
        } else {
            callBackFailed("入参为空");
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 33007: //下载打印文件
                // url was stored by handler before the permission request, because the grant
                // arrives in a later call.
                downloadFile(url);
                break;
            case 33008:     //打印文件
                printFile(tempPath);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化弹出框
     */
    private void initDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The Cancel button stops the download through AtmosHttp. The dialog is not cancelable, so
        // back or an outside touch does not close it.
        progressDialog.setButton("取消", (dialog, which) -> AtmosHttp.getInstance().cancel());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * 下载文件
     *
     * @param url 文件Url存放地址
     */
    private void downloadFile(String url) {
        String downloadPath = Environment.getExternalStorageDirectory().getPath()
                + File.separator + activity.getApplicationContext().getPackageName()
                + File.separator + "Download";
        // Example: for package p the file lands at <external storage>/p/Download/printTemp, and
        // tempPath keeps that path for the later print step.
        tempPath = downloadPath + "/printTemp";

        progressDialog.show();
        AtmosHttp.getInstance().download(url, downloadPath, "printTemp", new FileCallback() {
            @Override
            public boolean onAutoFileNameGet(String contentDisposition) {
                return true;
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                callBackFailed("文件加载错误");
            }

            @Override
            public void onFinish(String path) {
                progressDialog.dismiss();
                // The path given to onFinish is not used; printing reads tempPath once read
                // permission is granted.
                checkPermissions(33008, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }, null);
    }

    @Override
    public String getPluginName() {
        return "print";
    }

    private static class Param {
        private String url;
        private String message;

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
