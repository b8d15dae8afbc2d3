/*
 * Obtains the current position and address from AtmosLocation and returns them as JSON. The
 * locator is created and started when the plugin is built, and it is stopped in onDestroy. Each
 * handler call requests the location, phone and storage permissions under code 33005; once they
 * are granted, the locator is asked for one position through a callback. toResult turns the
 * LocationBean into an all-string Result that Gson serializes.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.Manifest;

import com.google.gson.Gson;
import com.zennevio.atmos.location.AtmosLocation;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_location.LocationBean;
import com.zennevio.atmos_location.LocationCallback;

/**
 * @desc   : 定位插件
 */
public class LocationPlugin extends BasePlugin {

    /**
     * Requested together under code 33005; the locate request runs only from onPermissionGranted
     * with that code.
     */
    private final String[] permissions =
            new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Assigned once in the constructor and not replaced, so a single locator serves every call on
     * this plugin.
     */
    private AtmosLocation locator;

    public LocationPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
        locator = new AtmosLocation();
        // Started here, before handler or any permission check runs, and kept running across calls
        // until onDestroy.
        locator.start(activity, 0);
    }

    @Override
    public void handler(String param, CallBackFunction function) {
        super.handler(param, function);
        checkPermissions(33005, permissions);
    }

    @Override
    public void onDestroy() {
        // Stops the locator started in the constructor, then lets the base class run its own
        // teardown.
        if (locator != null) {
            locator.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == 33005) {
            // The answer arrives asynchronously: onGetLocation or onFailed sends the callback, and
            // onFailed passes the locator's message through unchanged.
            locator.locate(new LocationCallback() {
                @Override
                public void onGetLocation(LocationBean locationBean) {
                    Result result = toResult(locationBean);
                    // toResult returns null only for a null bean, which becomes a failure rather
                    // than an empty success.
                    if (result == null) {
                        callBackFailed("定位结果为null");
                    } else {
                        Gson gson = new Gson();
                        callBackSuccess(gson.toJson(result));
                    }
                }

                @Override
                public void onFailed(String desc) {
                    callBackFailed(desc);
                }
            });
        }
    }

    private Result toResult(LocationBean locationBean) {
        if (locationBean == null) {
            return null;
        }

        // Numeric values are turned into text with String.valueOf, so a longitude of 116.4 becomes
        // "116.4"; text values are copied as they are, including null.
        return new Result("0", locationBean.getProvince(), locationBean.getCity(),
                locationBean.getArea(), locationBean.getStreet(),
                String.valueOf(locationBean.getLongitude()),
                String.valueOf(locationBean.getLatitude()), locationBean.getAddress(),
                String.valueOf(locationBean.getDirection()),
                String.valueOf(locationBean.getAccuracy()), String.valueOf(locationBean.getType()));
    }

    @Override
    public String getPluginName() {
        return "location";
    }

    /**
     * Every value is a String, so the JSON carries numbers as quoted text; code "0" marks success.
     */
    public static class Result extends BaseResult {
        private String province;
        private String city;
        private String area;
        private String street;
        private String longitude;
        private String latitude;
        private String address;
        private String direction;
        private String accuracy;
        private String type;

        public Result(String code, String province, String city, String area, String street,
                String longitude, String latitude, String address, String direction,
                String accuracy, String type) {
            super(code);
            this.province = province;
            this.city = city;
            this.area = area;
            this.street = street;
            this.longitude = longitude;
            this.latitude = latitude;
            this.address = address;
            this.direction = direction;
            this.accuracy = accuracy;
            this.type = type;
        }

        public String getAccuracy() {
            return accuracy;
        }

        public String getAddress() {
            return address;
        }

        public String getArea() {
            return area;
        }

        public String getCity() {
            return city;
        }

        public String getDirection() {
            return direction;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getProvince() {
            return province;
        }

        public String getStreet() {
            return street;
        }

        public String getType() {
            return type;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
