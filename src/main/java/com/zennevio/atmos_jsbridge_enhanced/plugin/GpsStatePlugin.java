/*
 * Reports whether the GPS location provider is switched on, once location permission is granted.
 * Both answers are a success JSON: status "1" for enabled and "0" for disabled. Only a missing
 * LocationManager leads to the failure callback.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

/**
 * @desc   : 获取GPS定位状态
 */
public class GpsStatePlugin extends BasePlugin {
    private final String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    public GpsStatePlugin(final AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String param, CallBackFunction function) {
        super.handler(param, function);
        // Code 33012 is matched again in onPermissionGranted before the provider is checked.
        checkPermissions(33012, permissions);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == 33012) {
            LocationManager manager =
                    (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            if (manager != null) {
                // isProviderEnabled only reads the setting; it does not start a location fix.
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Gson gson = new Gson();
                    callBackSuccess(gson.toJson(new Result("0", "1")));
                } else {
                    Gson gson = new Gson();
                    callBackSuccess(gson.toJson(new Result("0", "0")));
                }
            } else {
                callBackFailed("LocationManager为null");
            }
        }
    }

    @Override
    public String getPluginName() {
        return "locationStatus";
    }

    /**
     * status is text ("1" or "0"), not a boolean, so callers compare strings.
     */
    class Result extends BaseResult {
        public String status;

        public Result(String code, String status) {
            super(code);
            this.status = status;
        }
    }
}
