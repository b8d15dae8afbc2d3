/*
 * Parses the page's JSON into a scan parameter bean, substituting a default bean when Gson yields
 * null. It then converts the service strings to UUIDs, reads the interval and the duplicate flag,
 * and hands all three to the shared BluetoothDeviceManager singleton's startScan. Success is
 * reported as soon as startScan returns, not when devices are found.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import android.util.Log;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.StartBluetoothDevicesDiscoveryParamBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 描述：开始扫描蓝牙设备
 */
public class StartBluetoothDevicesDiscoveryCommand extends BaseBlePlugin {

    public StartBluetoothDevicesDiscoveryCommand(AtmosJsBridgeActivity host) {
        super(host);
    }

    @Override
    public void execute(final String params, final CallBackFunction callBackFunction) {
        StartBluetoothDevicesDiscoveryParamBean startBluetoothDevicesDiscoveryParamBean = new Gson().fromJson(params, StartBluetoothDevicesDiscoveryParamBean.class);
        // Gson returns null for null or empty JSON text, so a call with no params still scans,
        // using the bean's defaults.
        if (startBluetoothDevicesDiscoveryParamBean == null) {
            startBluetoothDevicesDiscoveryParamBean = new StartBluetoothDevicesDiscoveryParamBean();
        }
        List<String> services = startBluetoothDevicesDiscoveryParamBean.getServices();
        List<UUID> uuids = new ArrayList<>();
        // Each entry must be a full UUID string; a malformed one makes UUID.fromString throw
        // IllegalArgumentException before any scan starts.
        for(int i=0; i<services.size(); i++){
            uuids.add(UUID.fromString(services.get(i)));
        }
        final int interval = startBluetoothDevicesDiscoveryParamBean.getInterval();
        Log.i("startDevicesDiscovery", startBluetoothDevicesDiscoveryParamBean.toString());
        // Only the exact string "1" enables duplicates; "true", "0" or "yes" all give false.
        boolean allowDuplicatesKey = startBluetoothDevicesDiscoveryParamBean.getAllowDuplicatesKey().equals("1");
        BluetoothDeviceManager.getInstance().startScan(uuids, allowDuplicatesKey, interval);
        callBackSuccess();
    }

    @Override
    public String getPluginName() {
        return "startBluetoothDevicesDiscovery";
    }
}
