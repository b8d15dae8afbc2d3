/*
 * Records a video with the device's camera app and returns the saved file path as JSON. handler
 * reads an optional duration and quality from the JSON input, then requests camera and storage
 * permission; onPermissionGranted builds a target file and launches the capture intent, and
 * onActivityResult reports the outcome. The videoFile, duration and quality fields carry state
 * from one step to the next, and also from one call to the next.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc   : 视频录制插件
 */
public class CaptureVideoPlugin extends BasePlugin {

    /**
     * Target of the current capture. It is set just before the intent is launched so that
     * onActivityResult can check whether the camera app wrote it.
     */
    private File videoFile;

    // 录制视频的时间（单位秒）(默认30s)
    private int duration = 30;

    // 视频质量
    private int quality = 1;

    public CaptureVideoPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String param, CallBackFunction function) {
        super.handler(param, function);

        try {
            // A null parameter is read as an empty object. Keys that are absent keep whatever the
            // fields already hold, so after a call with duration 10, a later call without duration
            // still records for 10 seconds.
            JSONObject params = new JSONObject(param == null ? "{}" : param);

            if (params.has("duration")) {
                // getInt also accepts numeric strings; a value that cannot be read as an int
                // throws JSONException and ends in the failure callback below.
                duration = params.getInt("duration");
            }
            if (params.has("quality")) {
                quality = params.getInt("quality");
            }

            // Code 33010 is the one onPermissionGranted waits for before starting the capture.
            checkPermissions(33010, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (JSONException e) {
            callBackFailed("入参格式有误");
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 22006) {
                // Camera apps given EXTRA_OUTPUT often return no intent or no Uri; the written
                // target file then counts as success too.
                if ((data != null && data.getData() != null) || (videoFile != null && videoFile.exists())) {
                    Result result = new Result("0");
                    // The reported path comes from videoFile and is "" when that file does not
                    // exist.
                    if (videoFile != null && videoFile.exists()) {
                        result.setVideoPath(videoFile.getPath());
                    } else {
                        result.setVideoPath("");
                    }
                    Gson gson = new Gson();
                    callBackSuccess(gson.toJson(result));
                } else {
                    callBackFailed("视频Uri为null");
                }
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == 33010) {
            startVideoCapture();
        }
    }

    private void startVideoCapture() {
        // Recordings go to <external storage>/<package name>/CaptureVideo/, which is created on
        // first use.
        File videoDir =
            new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                    + activity.getApplicationContext().getPackageName() + File.separator
                    + "CaptureVideo" + File.separator);
        File newVideoFile;

        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }

        // The name has the form <current millis>.mp4. A file already at that name is deleted so
        // that a leftover cannot pass the exists() check in onActivityResult.
        String videoFileName = System.currentTimeMillis() + ".mp4";
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_VIDEO_QUALITY takes 0 for low and 1 for high quality, so a caller quality of 1
        // maps to 0 and any other value maps to 1.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality == 1 ? 0 : 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration);
        newVideoFile = new File(videoDir, videoFileName);
        if (newVideoFile.exists()) {
            newVideoFile.delete();
        }
        videoFile = newVideoFile;
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
            getVideoUri(activity.getApplicationContext(), newVideoFile));
        startActivityForResult(intent, 22006);
    }

    /**
     * 跟进版本进行Uri的转换
     * 
     * @param context context对象
     * @param saveVideoFile 文件
     * @return uri
     */
    private Uri getVideoUri(Context context, File saveVideoFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getApplicationContext().getPackageName() + ".file.provider";
            return FileProvider.getUriForFile(context, authority, saveVideoFile);
        } else {
            return Uri.fromFile(saveVideoFile);
        }
    }

    @Override
    public String getPluginName() {
        return "captureVideo";
    }

    /**
     * Gson serializes the videoPath field directly, so the getter's "" fallback only affects Java
     * callers.
     */
    public static class Result extends BaseResult {
        private String videoPath;

        public Result(String code) {
            super(code);
        }

        public String getVideoPath() {
            return videoPath == null ? "" : videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }
    }

}
