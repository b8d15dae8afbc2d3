/*
 * Handles the bridge call "recordsList". It opens RecordListActivity for a result. It then answers
 * the JavaScript callback with JSON holding the chosen file's path, or with a failure when nothing
 * came back.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.record;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

public class RecordListPlugin extends BasePlugin {

    public RecordListPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }


    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        Intent intent = new Intent(activity, RecordListActivity.class);
        // 600 is the request code that onActivityResult checks before it handles a result.
        startActivityForResult(intent, 600);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 600) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
               if(uri!=null){
                   Result result = new Result("0");
                   result.fileUri = uri.getPath();
                   callBackSuccess(new Gson().toJson(result));
                   return;
               }
            }
            // Reached on cancel, on a missing intent, or on a null URI, so every result for
            // request 600 answers the callback once.
            callBackFailed("没有选择文件");
        }
    }

    @Override
    public String getPluginName() {
        return "recordsList";
    }

    public static class Result extends BaseResult{

        public Result(String code) {
            super(code);
        }

        String fileUri;
    }
}
