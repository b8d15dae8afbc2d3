/*
 * Uploads a local file for a JavaScript request and streams progress back to the page. handler
 * reads url, filePath, fileName and the params and headers objects, copies both into maps and
 * passes them to AtmosHttp's upload with a FileCallback. That callback turns errors into the
 * failure callback and the finished response into a Result JSON. It also turns progress steps into
 * calls to the page's updateUploadFileProgress function through reportProgress.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import com.google.gson.Gson;
import com.zennevio.atmos.http.AtmosHttp;
import com.zennevio.atmos_http.FileCallback;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadFilePlugin extends BasePlugin {

    /**
     * Last percentage sent to the page. It starts at 0 and keeps its value across uploads handled
     * by the same plugin.
     */
    int progress;

    public UpLoadFilePlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);

        Map<String, Object> parasMap = new HashMap<>();
        Map<String, String> headMap = new HashMap<>();
        try {
            JSONObject object = new JSONObject(data);
            String url = object.getString("url");
            String path = object.getString("filePath");
            String fileName = object.getString("fileName");
            // params and headers are read as strings and parsed again as JSON objects. A missing
            // key in any of these reads throws and ends in the format error.
            String strParams = object.getString("params");
            JSONObject paramsObject = new JSONObject(strParams);
            String strHeaders = object.getString("headers");
            JSONObject headersObject = new JSONObject(strHeaders);
            Iterator<String> it = paramsObject.keys();
            while (it.hasNext()){
                String key = it.next();
                LogUtils.v("params key:"+key+" value:"+paramsObject.getString(key));
                parasMap.put(key,paramsObject.getString(key));
            }
            it = headersObject.keys();
            while (it.hasNext()){
                String key = it.next();
                // header values may carry credentials, so only the key is logged
                LogUtils.v("headers key:"+key);
                headMap.put(key,headersObject.getString(key));
            }

            AtmosHttp.getInstance().upload(url, path, fileName, parasMap, new FileCallback() {
                @Override
                public void onError(String error) {
                    LogUtils.i("onError",error);
                    // The error text from the HTTP layer is passed to the page unchanged.
                    callBackFailed(error);
                }

                @Override
                public void onFinish(String result) {
                    LogUtils.i("onFinish",result);
                    Result r = new Result("0");
                    r.setResult(result);
                    // The success body is code "0" plus the response text in the result field.
                    callBackSuccess(new Gson().toJson(r));
                }

                @Override
                public void onProgress(int progress) {
                    reportProgress(progress);
                }

                @Override
                public boolean onAutoFileNameGet(String fileName) {
                    return true;
                }


            },headMap);

        } catch (JSONException e) {
            callBackFailed("入参格式有误");
            e.printStackTrace();
        }
    }



    /**
     * Sends a percentage to the page only when it differs from the last one sent and lies in
     * 0..100. With reports 0, 10, 10, 150, 11 on a fresh plugin, the page sees 10 then 11. The 0
     * equals the starting value, the second 10 repeats, and 150 is out of range.
     */
    private void reportProgress(int progress){
        if(progress == this.progress){
            return;
        }
        if(progress >=0 && progress <= 100 && activity != null){
            this.progress = progress;
            LogUtils.i("progress",""+this.progress);
            activity.callJs("updateUploadFileProgress",""+progress,null);
        }
    }

    @Override
    public String getPluginName() {
        return "uploadFile";
    }

    /**
     * This is an inner class, not a static one, so each Result holds a reference to the plugin.
     * getResult maps null to "".
     */
    class Result extends BaseResult{
        private String result;

        public Result(String code) {
            super(code);
        }

        public String getResult() {
            return result == null?"":result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
