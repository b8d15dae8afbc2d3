/*
 * Opens a barcode scan screen once camera permission is granted, then returns the scanned text to
 * the JavaScript side as JSON. handler only asks for the permission under CODE_PERMISSION, and
 * onPermissionGranted then opens CaptureActivity under CODE_SCAN. onActivityResult reads the
 * "barCode" extra from the returned intent and sends either success or a failure.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_zxing.activity.CaptureActivity;

/**
 * @desc   : 扫码插件
 */
public class BarcodePlugin extends BasePlugin {
    /**
     * Request code for the scan activity; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int CODE_SCAN = 22001;

    /**
     * Passed to checkPermissions and matched again in onPermissionGranted before the scanner is
     * started.
     */
    private static final int CODE_PERMISSION = 33002;

    public BarcodePlugin(final AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String param, CallBackFunction function) {
        super.handler(param, function);
        checkPermissions(CODE_PERMISSION, Manifest.permission.CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan is handled, so a cancelled scan gets no callback from this
        // override.
        if (requestCode == CODE_SCAN && resultCode == Activity.RESULT_OK) {
            String codeResult = data.getStringExtra("barCode");
            if (codeResult == null) {
                callBackFailed("扫描结果为null");
            } else {
                Gson gson = new Gson();
                // Gson writes the scan text under the "value" key, with code "0" marking success.
                callBackSuccess(gson.toJson(new Result("0", codeResult)));
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == CODE_PERMISSION) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            startActivityForResult(intent, CODE_SCAN);
        }
    }

    @Override
    public String getPluginName() {
        return "barcodeScan";
    }

    /**
     * Scan payload; the one-argument constructor leaves value null, and Gson leaves null fields
     * out of the JSON by default.
     */
    public static class Result extends BaseResult {
        private String value;

        public Result(String code) {
            super(code);
        }

        public Result(String code, String value) {
            super(code);
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
