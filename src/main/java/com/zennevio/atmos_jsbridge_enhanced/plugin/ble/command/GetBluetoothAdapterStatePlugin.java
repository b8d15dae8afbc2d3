/*
 * Reports whether the shared `BluetoothDeviceManager` is scanning and whether Bluetooth is
 * enabled, as "1"/"0" strings in a `BluetoothAdapterStateCallBackParam`.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.BluetoothAdapterStateCallBackParam;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

public class GetBluetoothAdapterStatePlugin extends BaseBlePlugin{
    public GetBluetoothAdapterStatePlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    void execute(String data, CallBackFunction callBack) {

    }

    @Override
    public void handler(String data, CallBackFunction callBack) {
        // Overrides the base handler to skip its enabled check, which would otherwise reject the
        // call with 10001 whenever `available` would be "0". The attach check stays. `callBack` is
        // stored here because the callBack helpers read that field.
        this.callBack=callBack;
        //先判断是否初始化
        if (!BluetoothDeviceManager.getInstance().isAttached()){
            callBackError(10000);
            return;
        }


        String discovering = BluetoothDeviceManager.getInstance().isScanning()?"1":"0";
        String available = BluetoothDeviceManager.getInstance().isBluetoothEnabled()?"1":"0";
        callBackSuccessParam(new BluetoothAdapterStateCallBackParam(discovering,available));
    }

    @Override
    public String getPluginName() {
        return "getBluetoothAdapterState";
    }
}
