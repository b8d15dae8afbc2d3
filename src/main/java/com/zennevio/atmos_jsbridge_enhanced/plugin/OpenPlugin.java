/*
 * Opens a new bridge web page for a JavaScript request and, when asked, sends that page's return
 * value back. handler parses url, needResult, needTitle and titleText with Gson and starts
 * activityClass with the url in the "entry" extra. With needResult it starts the page for a result
 * under code 22008, and onActivityResult with that code turns the returned "backResult" extra into
 * the callback. Without needResult, neither success nor failure is reported.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.DefaultAtmosJsBridgeActivity;
import com.zennevio.atmos_util.StringUtils;

public class OpenPlugin extends BasePlugin {

    /**
     * Activity class to open. A null given at construction is replaced by
     * DefaultAtmosJsBridgeActivity on first use and kept afterwards.
     */
    private Class activityClass = null;

    public OpenPlugin(AtmosJsBridgeActivity activity,Class clazz) {
        super(activity);
        activityClass = clazz;
    }

    /**
     * {"url":"xxxx","needResult":"xxx"}
     */
    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);

        if (data != null) {
            Gson gson = new Gson();
            // Boolean keys missing from the JSON come out false, so a bare {"url":...} opens
            // without a result and without a title.
            Param param = gson.fromJson(data,Param.class);

            if(!StringUtils.isBlank(param.getUrl())){

                if(activityClass == null){
                    activityClass = DefaultAtmosJsBridgeActivity.class;
                }
                if(param.isNeedResult()){
                    Intent intent = new Intent(activity,activityClass);
                    intent.putExtra("entry",param.getUrl());
                    // The title extra is always put. It holds null when needTitle is false, so the
                    // opened page reads null for it.
                    String title = param.isNeedTitle()?param.getTitleText():null;
                    intent.putExtra("title",title);
                    // The request code must match the check in onActivityResult, which ignores
                    // every other code.
                    startActivityForResult(intent,22008);
                }else {
                    Intent intent = new Intent(activity,activityClass);
                    intent.putExtra("entry",param.getUrl());
                    String title = param.isNeedTitle()?param.getTitleText():null;
                    intent.putExtra("title",title);
                    activity.startActivity(intent);
                }

            }else {
                callBackFailed("跳转url为空");
            }
        } else {
            callBackFailed("入参为空");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 22008){
            // Any other result code, such as the page closing without setting a result, is
            // reported as a failure.
            if(resultCode == Activity.RESULT_OK){
                String result = intent.getStringExtra("backResult");
                if(result == null){
                    callBackFailed("返回值为null");
                }else {
                    // The success body is Result serialized by Gson: code "0" from BaseResult plus
                    // backResult holding the returned string.
                    callBackSuccess(new Gson().toJson(new Result("0",result)));
                }
            }else {
                callBackFailed("页面已关闭，无返回值");
            }
        }
    }

    /**
     * Gson target for the request; fields are filled from JSON keys of the same names.
     */
    private static class Param{
        private String url;
        private boolean needResult;
        private String titleText;
        private boolean needTitle;

        public String getTitleText() {
            return titleText;
        }

        public String getUrl() {
            return url;
        }

        public boolean isNeedResult() {
            return needResult;
        }

        public boolean isNeedTitle() {
            return needTitle;
        }

        public void setNeedResult(boolean needResult) {
            this.needResult = needResult;
        }

        public void setNeedTitle(boolean needTitle) {
            this.needTitle = needTitle;
        }

        public void setTitleText(String titleText) {
            this.titleText = titleText;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }


    @Override
    public String getPluginName() {
        return "openWebview";
    }


    /**
     * Success payload for onActivityResult; the one-argument constructor leaves backResult null.
     */
    public static class Result extends BaseResult{
        private String backResult;

        public String getBackResult() {
            return backResult;
        }

        public void setBackResult(String backResult) {
            this.backResult = backResult;
        }

        public Result(String code, String backResult) {
            super(code);
            this.backResult = backResult;
        }

        public Result(String code) {
            super(code);
        }
    }
}
