/*
 * Shows a toast with the request's message text and reports success. A duration of "1" selects the
 * long toast; anything else selects the short one.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_util.ToastUtils;

public class ToastPlugin extends BasePlugin {
    public ToastPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }



    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        if (data != null) {
            Gson gson = new Gson();
            Param param = gson.fromJson(data,Param.class);
            // A missing duration key leaves null here, which falls through to the short toast.
            if("1".equals(param.getDuration())){
                ToastUtils.toastLong(activity,param.getMessage());
            }else {
                ToastUtils.toast(activity,param.getMessage());
            }
            callBackSuccess();
        } else {
            callBackFailed("入参为空");
        }
    }

    /**
     * Gson target for {"message":..., "duration":...}; duration is kept as a string and compared
     * with "1".
     */
    private static class Param{
        private String message;
        private String duration;

        public String getDuration() {
            return duration;
        }

        public String getMessage() {
            return message;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    @Override
    public String getPluginName() {
        return "toast";
    }
}
