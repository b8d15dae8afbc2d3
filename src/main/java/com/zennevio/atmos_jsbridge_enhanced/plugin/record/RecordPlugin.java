/*
 * Handles the bridge call "startRecording". It reads an optional file name, asks for microphone
 * and storage permission, and once permission is granted puts a floating button with a running
 * timer over the page and starts RecordingService under that name. Tapping the button and
 * confirming, or destroying the page, stops the service and removes the button. The success
 * callback fires when the service start is requested, not when audio capture begins.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.record;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.R;
import com.zennevio.atmos_util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordPlugin extends BasePlugin {

    private Chronometer recordTimer;
    private View dragView;
    /**
     * This flag is static, so all plugin instances share it: while one page shows the button,
     * another call cannot show a second one. Only stopRecording clears it.
     */
    private static boolean dragViewShowing = false;
    private ViewGroup rootView;
    private RelativeLayout dragContainer;
    private String fileName;

    public RecordPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }


    private synchronized void stopRecordService() {
        Intent intent = new Intent(activity, RecordingService.class);
        activity.stopService(intent);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        // Each call names its own recording; a call without a name gets a new time-based one.
        fileName = null;
        if (data != null) {
            Param param = new Gson().fromJson(data, Param.class);
            if (param != null && param.fileName != null) {
                // Both the ASCII and the full-width colon become underscores and the ends are
                // trimmed. For example "a:b " becomes "a_b". RecordingService also rejects names
                // that resolve outside its folder.
                fileName = param.fileName.replaceAll(":", "_").replaceAll("：", "_").trim();
            }
        }
        //授权后显示录音悬浮按钮并开始录音
        checkPermissions(8848, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the page is destroyed while recording, this stops the service and takes the button
        // down. Only the page that shows the button does so.
        if (dragView != null) {
            stopRecording();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == 8848) {
            showDragView();
        }
    }

    private String resolveFileName() {
        // An empty name is treated the same as no name.
        if (fileName == null || fileName.isEmpty()) {
            Date date = new Date(System.currentTimeMillis());
            // Fallback names are precise to the second, so recordings started in the same minute
            // get their own names.
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            // The generated name is kept only until the next call.
            fileName = format.format(date).trim();
        }
        return fileName;
    }

    private synchronized void startRecordService() {
        if (activity == null) return;
        Intent intent = new Intent(activity, RecordingService.class);
        // The name goes without an extension; RecordingService appends ".mp3".
        intent.putExtra("fileName", resolveFileName());
        activity.startService(intent);
        // Failures inside the service, such as prepare errors, are not reported through this
        // callback.
        callBackSuccess(new Gson().toJson(new BaseResult("0")));
    }


    public void showDragView() {
        // While a button is showing, a further call neither starts the service nor answers its
        // callback.
        if (dragViewShowing) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dragView == null) {
                    dragViewShowing = true;
                    rootView = activity.findViewById(android.R.id.content);
                    dragView = activity.getLayoutInflater().inflate(R.layout.layout_record_drag_view, null);
                    recordTimer = dragView.findViewById(R.id.tvRecordTime);
                    dragContainer = new RelativeLayout(activity);
                    // The 60dp size applies to the button, which sits bottom-left 40dp above the
                    // bottom. The container around it fills the whole content view.
                    int containerSize = (int) DisplayUtils.dpToPx(activity.getApplicationContext(), 60);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(containerSize, containerSize);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = (int) DisplayUtils.dpToPx(activity.getApplicationContext(), 40);
                    dragContainer.addView(dragView, layoutParams);
                    ViewGroup.LayoutParams parentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rootView.addView(dragContainer, parentLayoutParams);
                    dragView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showStopConfirmDialog();
                        }
                    });
                    // Setting the base to the current elapsed time makes the timer count from
                    // zero.
                    recordTimer.setBase(SystemClock.elapsedRealtime());
                    recordTimer.start();
                }
            }
        });

        // This runs on the calling thread right after the UI work is posted, so the service may
        // start before the button appears.
        startRecordService();
    }


    public void stopRecording() {
        // The service is stopped before the views come down. Clearing the static flag at the end
        // lets a new recording begin.
        stopRecordService();
        if (recordTimer != null) {
            recordTimer.stop();
            recordTimer = null;
        }
        dragContainer.removeAllViews();
        rootView.removeView(dragContainer);
        dragContainer = null;
        dragView = null;
        dragViewShowing = false;
    }


    private void showStopConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否确认停止录音并保存录音文件");
        // Not cancelable, so only the two buttons close it; the negative button just dismisses it
        // and recording goes on.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopRecording();
            }
        });
        builder.setNegativeButton("继续", null);
        AlertDialog dlg = builder.create();
        dlg.show();
    }


    @Override
    public String getPluginName() {
        return "startRecording";
    }

    private static class Param {
        private String fileName;
    }
}
