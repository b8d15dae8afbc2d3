/*
 * Bridge plugin "downloadList": it opens DownloadFilesListActivity with request code 601 and tells
 * the page it succeeded straight away. The activity's result is passed only to the base class.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.downloadFile;

import android.content.Intent;

import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

/**
 * 描述：下载文件列表
 */
public class DownloadListPlugin extends BasePlugin {

    public DownloadListPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String params, CallBackFunction callBackFunction) {
        super.handler(params, callBackFunction);
        // Success is sent right after the launch, not when the user leaves the list.
        startActivityForResult(new Intent(activity, DownloadFilesListActivity.class), 601);
        callBackSuccess();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public String getPluginName() {
        return "downloadList";
    }

}
