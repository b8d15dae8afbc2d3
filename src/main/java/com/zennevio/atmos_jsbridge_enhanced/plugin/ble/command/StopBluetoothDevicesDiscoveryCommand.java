package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

/**
 * 描述：停止搜索蓝牙设备
 */
public class StopBluetoothDevicesDiscoveryCommand extends BaseBlePlugin {
    public StopBluetoothDevicesDiscoveryCommand(AtmosJsBridgeActivity host) {
        super(host);
    }

    @Override
    public void execute(String params, CallBackFunction callBackFunction) {
        // params are ignored, and any call stops the scan started by startScan.
        BluetoothDeviceManager.getInstance().stopScan();
        // Success is reported right after stopScan returns, with no result checked.
        callBackSuccess();
    }

    @Override
    public String getPluginName() {
        return "stopBluetoothDevicesDiscovery";
    }
}
