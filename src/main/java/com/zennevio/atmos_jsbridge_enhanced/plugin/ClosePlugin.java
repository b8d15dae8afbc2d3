/*
 * Closes the hosting activity when the JavaScript side asks, handing back an optional backResult
 * string as a result extra to the screen that started it.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

/**
 * @desc   : 关闭WebView的插件
 */
public class ClosePlugin extends BasePlugin {

    public ClosePlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        Intent intent = new Intent();
        // With null input the activity still finishes with RESULT_OK and an intent without extras,
        // and a backResult missing from the JSON is passed on as "".
        if (data != null) {
            Gson gson = new Gson();
            Param param = gson.fromJson(data, Param.class);
            if(param != null) {
                String backResult;
                if(param.getBackResult() != null){
                    backResult = param.getBackResult();
                }else{
                    backResult = "";
                }
                intent.putExtra("backResult", backResult);
            }
        }
        // The success callback is issued before the activity closes.
        callBackSuccess();
        // setResult has to come before finish for the result to reach the calling activity.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public String getPluginName() {
        return "closeWebview";
    }

    private static class Param {
        private String backResult;
        private String success;

        public String getBackResult() {
            return backResult;
        }

        public void setBackResult(String backResult) {
            this.backResult = backResult;
        }
    }
}
