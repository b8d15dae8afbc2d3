/*
 * Opens the device's messaging app with a recipient and a prefilled body, taken from the request's
 * phone and content keys. It does not send the message itself; the user does that in the opened
 * app.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

public class SmsPlugin extends BasePlugin {
    public SmsPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        if (data != null) {
            Gson gson = new Gson();
            Param param = gson.fromJson(data,Param.class);
            // The smsto: scheme targets apps that can message that number. "sms_body" is the extra
            // that messaging apps read as the draft text.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + param.getPhone()));
            intent.putExtra("sms_body", param.getContent());
            // Success is reported before the activity starts, so an exception from startActivity
            // never reaches the callback.
            callBackSuccess();
            activity.startActivity(intent);
        } else {
            callBackFailed("入参为空");
        }
    }

    private static class Param{
        private String phone;
        private String content;

        public String getContent() {
            return content;
        }

        public String getPhone() {
            return phone;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    @Override
    public String getPluginName() {
        return "sms";
    }
}
