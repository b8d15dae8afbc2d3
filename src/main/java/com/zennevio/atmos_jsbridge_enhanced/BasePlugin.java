/*
 * Base for native handlers that the page calls. handler stores the page's callback, and the
 * callBack helpers answer it with a serialized BaseResult or raw JSON; they do nothing until a
 * call has arrived. checkPermissions records one pending request code, so onPermissionGranted runs
 * only in the plugin that asked, and a denial answers the page with a failure.
 */
package com.zennevio.atmos_jsbridge_enhanced;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

/**
 * 插件基类：以 getPluginName() 注册到 BridgeWebView，页面调用时 handler 收到参数与回调
 */
public abstract class BasePlugin implements BridgeHandler {

    protected AtmosJsBridgeActivity activity;
    /**
     * Holds only the latest page call's callback, so a second call before the first is answered
     * takes over the reply.
     */
    protected CallBackFunction callBack;
    /**
     * -1 means no request is pending. It is set when a system request is made and cleared when
     * that request's result arrives.
     */
    private int permissionCode = -1;

    public BasePlugin(AtmosJsBridgeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // A subclass that overrides handler must call this, or the callBack helpers find no
        // callback.
        callBack = function;
    }

    public abstract String getPluginName();

    public void callBackSuccess() {
        callBackSuccess(new Gson().toJson(new BaseResult("0")));
    }

    public void callBackSuccess(String json) {
        if (callBack != null) {
            callBack.onCallBack(json);
        }
    }

    public void callBackFailed(String msg) {
        if (callBack != null) {
            callBack.onCallBack(new Gson().toJson(new BaseResult("1", msg)));
        }
    }

    /**
     * 权限都已授予时直接 onPermissionGranted，否则向系统申请，结果见 onRequestPermissionsResult
     */
    public void checkPermissions(int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionCode = requestCode;
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != permissionCode) {
            return;
        }
        permissionCode = -1;
        // An empty result array, which Android gives when the request is cancelled, counts as one
        // denial.
        for (int result : grantResults.length == 0 ? new int[]{-1} : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callBackFailed("权限被拒绝");
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    public void onPermissionGranted(int requestCode) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
