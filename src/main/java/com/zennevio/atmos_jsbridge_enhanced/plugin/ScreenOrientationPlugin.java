/*
 * Sets the requested screen orientation on request from JavaScript: an "orientation" value of "0"
 * asks for landscape and "1" for portrait. Any parse failure, including a missing key, is reported
 * as a format error.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.content.pm.ActivityInfo;

import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenOrientationPlugin extends BasePlugin {
    public ScreenOrientationPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        try {
            // A null request is parsed as an empty object, so the missing key throws below and the
            // caller gets the format error.
            JSONObject object = new JSONObject(data == null ? "{}" : data);
            String orientation = object.getString("orientation");
            if ("0".equals(orientation)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if ("1".equals(orientation)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Values other than "0" and "1" leave the orientation as it was and still reach this
            // success.
            callBackSuccess();
        } catch (JSONException e) {
            callBackFailed("入参格式有误");
            e.printStackTrace();
        }
    }

    @Override
    public String getPluginName() {
        return "screenOrientation";
    }
}
