/*
 * Reports the system status bar height to JavaScript in density-independent units.
 * getStatusBarPixelHeight reads the platform's internal status_bar_height dimension through
 * reflection and returns it in pixels. handler then divides by screen density and sends the
 * quotient as a string inside a Result.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.content.Context;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

import java.lang.reflect.Field;

public class StatusBarPlugin extends BasePlugin {
    public StatusBarPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    /**
     * Looks up the resource id of the internal dimen by reflection, then asks Resources for its
     * pixel size. Any failure along the way leaves the height at 0.
     */
    private int getStatusBarPixelHeight(Context context){
        int height = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field f = c.getField("status_bar_height");
            // The field holds a resource id, not a size; it is read through toString and parseInt
            // before being resolved.
            int statusBarHeight = Integer.parseInt(f.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(statusBarHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;

    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);


        final float scale = activity.getResources().getDisplayMetrics().density;
        Result result = new Result("0");
        // For example, 72 px at density 3.0 gives "24.0". A failed lookup gives "0.0" but is still
        // reported as success.
        result.setHeight(String.valueOf(getStatusBarPixelHeight(activity)/scale));

        callBackSuccess(new Gson().toJson(result));
    }

    @Override
    public String getPluginName() {
        return "getStatusBarHeight";
    }

    public static class Result extends BaseResult{
        private String height;

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public Result(String code, String height) {
            super(code);
            this.height = height;
        }

        public Result(String code) {
            super(code);
        }
    }

}
