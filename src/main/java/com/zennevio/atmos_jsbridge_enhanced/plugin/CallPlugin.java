/*
 * Places a phone call or opens the dialer for a JavaScript request, but only after a CALL_PHONE
 * permission check. handler stores the raw request in pendingParams and asks for the permission
 * under request code 33001. onPermissionGranted, when called with that same code, reads the stored
 * JSON, builds a tel: URI and starts the dial intent. Every path through that branch clears
 * pendingParams, so handler must run again before the next dial.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class CallPlugin extends BasePlugin {

    /**
     * Raw request text kept between handler and onPermissionGranted; it is null when no dial is
     * waiting.
     */
    private String pendingParams = null;

    public CallPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        if(data != null){
            pendingParams = data;
            // This code must match the one checked in onPermissionGranted, or the stored request
            // is never acted on.
            checkPermissions(33001,Manifest.permission.CALL_PHONE);
        }else {
            callBackFailed("入参为空");
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if(requestCode == 33001){
            try {

                JSONObject object = new JSONObject(pendingParams);
                String phone = object.getString("phone");
                String type = object.getString("type");
                StringBuilder url = new StringBuilder();
                // A '#' would start a URI fragment and be cut from the number, so it is escaped;
                // "*123#" becomes "tel:*123%23".
                phone = phone.replace("#","%23");
                if (phone.startsWith("tel:")) {
                    url.append(phone);
                } else {
                    url.append("tel:");
                    url.append(phone);
                }
                Intent intent = new Intent();
                // Only "1" opens the dialer with the number filled in. Any other type places the
                // call at once, which relies on the granted permission.
                if("1".equals(type)){
                    // 调用拨号界面
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url.toString()));
                }else {
                    // 拨号
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(url.toString()));
                }
                activity.startActivity(intent);
                callBackSuccess();
            } catch (JSONException e){
                // This branch is reached when the request is not a JSON object or lacks phone or
                // type, since getString throws. The whole raw text is then used as the number, so
                // "10086" opens the dialer on "tel:10086".
                try {
                    activity.startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:"+pendingParams)));
                    callBackSuccess();
                } catch (ActivityNotFoundException ex) {
                    callBackFailed("拨号失败");
                }
            } catch (ActivityNotFoundException | SecurityException e) {
                // 没有可处理的应用，或无权直接拨号
                callBackFailed("拨号失败");
            }finally {
                pendingParams = null;
            }
        }
    }

    @Override
    public String getPluginName() {
        return "call";
    }
}
