/*
 * Answers `getBluetoothDevices` with the device list that the shared `BluetoothDeviceManager` has
 * collected, placed into the reply unchanged.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.GetBluetoothDevicesCallBackParam;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.WXBluetootdDevice;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

import java.util.List;

public class GetBluetoothDevicesPlugin extends BaseBlePlugin {
    public GetBluetoothDevicesPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "getBluetoothDevices";
    }

    @Override
    public void execute(String data, CallBackFunction callBack) {
        // The request data is not read. Any input gives the same reply once the base handler's
        // attach and enabled checks pass.
        List<WXBluetootdDevice> devices = BluetoothDeviceManager.getInstance().getFoundDevices();
        GetBluetoothDevicesCallBackParam param=new GetBluetoothDevicesCallBackParam();
        param.setDevices(devices);
        callBackSuccessParam(param);
    }
}
