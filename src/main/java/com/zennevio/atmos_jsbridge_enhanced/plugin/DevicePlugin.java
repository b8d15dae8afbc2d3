/*
 * Gathers device facts after READ_PHONE_STATE is granted and returns them in one JSON object.
 * handler only starts the permission request under code 33006. onPermissionGranted reads brand,
 * model, OS version, screen size, the unique id, battery, network type and Bluetooth state from
 * helper utilities and sends them through callBackSuccess, keeping no state between calls.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_util.DeviceUtils;
import com.zennevio.atmos_util.DisplayUtils;
import com.zennevio.atmos_util.NetUtils;

/**
 * @desc   : 获取设备信息
 */
public class DevicePlugin extends BasePlugin {
    /**
     * Passed whole to checkPermissions; the data is gathered only in onPermissionGranted, and only
     * for code 33006.
     */
    private final String[] permissions = new String[] {Manifest.permission.READ_PHONE_STATE,};

    public DevicePlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String param, CallBackFunction function) {
        super.handler(param, function);
        checkPermissions(33006, permissions);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == 33006) {
            String brand = DeviceUtils.getBrand();
            String model = DeviceUtils.getModel();
            String system = DeviceUtils.getSystemVersion();
            // Height comes first, so a portrait screen of 1080 by 2340 pixels is reported as
            // "2340x1080".
            String ratio = DisplayUtils.getScreenHeight(activity) + "x"
                    + DisplayUtils.getScreenWidth(activity);
            String sn = DeviceUtils.getUniqueId(activity);
            String battery = DeviceUtils.getBattery(activity);
            // Yields one of six labels: not connected, "WIFI", "2G", "3G", "4G" or unknown.
            String net = getNetworkType();
            // A device without Bluetooth has no default adapter; it reports false.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            boolean bluetooth = adapter != null && adapter.isEnabled();
            // The nine-argument constructor fixes platform to "Android".
            Result result = new Result("0", brand, model, system, ratio, sn, battery, net,
                    bluetooth);
            Gson gson = new Gson();
            callBackSuccess(gson.toJson(result));
        }
    }

    /**
     * Wi-Fi is checked only once a connection exists, and the mobile generation only when that
     * connection is not Wi-Fi. A class the switch does not list, such as 0, falls through to the
     * unknown label.
     */
    private String getNetworkType() {
        String net;
        if (!NetUtils.isConnected(activity)) {
            net = "未连接";
        } else if (NetUtils.isWifi(activity)) {
            net = "WIFI";
        } else {
            // 1: 2G, 2: 3G, 3: 4G
            switch (NetUtils.getNetworkClass(activity)) {
                case 1:
                    net = "2G";
                    break;
                case 2:
                    net = "3G";
                    break;
                case 3:
                    net = "4G";
                    break;
                default:
                    net = "未知";
            }
        }

        return net;
    }

    @Override
    public String getPluginName() {
        return "device";
    }

    /**
     * Gson serializes this field by field, so the JSON keys are platform, brand, model, system,
     * ratio, sn, battery, net and bluetooth, together with the fields BaseResult adds.
     */
    public static class Result extends BaseResult {
        private String platform;
        private String brand;
        private String model;
        private String system;
        private String ratio;
        private String sn;
        private String battery;
        private String net;
        private boolean bluetooth;

        /**
         * Leaves every field at its default: the strings stay null, which Gson omits, and
         * bluetooth stays false.
         */
        public Result(String code) {
            super(code);
        }

        public Result(String code, String brand, String model, String system, String ratio,
                String sn, String battery, String net, boolean bluetooth) {
            super(code);
            this.platform = "Android";
            this.brand = brand;
            this.model = model;
            this.system = system;
            this.ratio = ratio;
            this.sn = sn;
            this.battery = battery;
            this.net = net;
            this.bluetooth = bluetooth;
        }

        /**
         * Same as the nine-argument form, except that the caller supplies platform.
         */
        public Result(String code, String platform, String brand, String model, String system,
                String ratio, String sn, String battery, String net, boolean bluetooth) {
            super(code);
            this.platform = platform;
            this.brand = brand;
            this.model = model;
            this.system = system;
            this.ratio = ratio;
            this.sn = sn;
            this.battery = battery;
            this.net = net;
            this.bluetooth = bluetooth;
        }

        public String getBattery() {
            return battery;
        }

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }

        public String getNet() {
            return net;
        }

        public String getPlatform() {
            return platform;
        }

        public String getRatio() {
            return ratio;
        }

        public String getSn() {
            return sn;
        }

        public String getSystem() {
            return system;
        }

        public boolean isBluetooth() {
            return bluetooth;
        }

        public void setBattery(String battery) {
            this.battery = battery;
        }

        public void setBluetooth(boolean bluetooth) {
            this.bluetooth = bluetooth;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setNet(String net) {
            this.net = net;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setSystem(String system) {
            this.system = system;
        }


    }
}
