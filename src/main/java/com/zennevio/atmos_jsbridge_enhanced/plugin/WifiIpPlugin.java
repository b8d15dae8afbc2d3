/*
 * Returns the device's current Wi-Fi IPv4 address as dotted text. It fails instead when the
 * address is 0, as when Wi-Fi has no connection.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.BaseResult;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

public class WifiIpPlugin extends BasePlugin {

    public WifiIpPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);

        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // WifiInfo packs the address with its first octet in the lowest byte.
        int ip = wifiInfo.getIpAddress();


        if(ip == 0){
            callBackFailed("ip地址为0");
        }else {
            // Each shift and mask pulls out one byte, low byte first, so 0x0501A8C0 gives
            // 192.168.1.5. The mask after >> 24 also drops the sign bits that an arithmetic shift
            // copies in.
            String ipStr = (ip & 0xFF) + "." +
                    ((ip >> 8) & 0xFF) + "." +
                    ((ip >> 16) & 0xFF) + "." +
                    (ip >> 24 & 0xFF);
            Result result = new Result("0");
            result.setIp(ipStr);

            callBackSuccess(new Gson().toJson(result));
        }
    }

    @Override
    public String getPluginName() {
        return "wifiIp";
    }


    /**
     * Success payload of code "0" plus ip; getIp maps null to "".
     */
    public static class Result extends BaseResult{
        private String ip;

        public Result(String code) {
            super(code);
        }

        public String getIp() {
            return ip == null?"":ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }
}
