/*
 * Handles `closeBluetoothAdapter` by releasing the shared `BluetoothDeviceManager` and replying
 * success.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

public class CloseBluetoothAdapterPlugin extends BaseBlePlugin{
    public CloseBluetoothAdapterPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    /**
     * Left empty because the overriding handler below never calls it.
     */
    @Override
    void execute(String data, CallBackFunction callBack) {

    }

    @Override
    public void handler(String data, CallBackFunction callBack) {
        // Overrides the base handler so that only the attach check applies, which lets the adapter
        // be closed even while Bluetooth is off. `callBack` is stored here because `callBackError`
        // and `callBackSuccess` read that field.
        this.callBack = callBack;
        if (!BluetoothDeviceManager.getInstance().isAttached()){
            callBackError(10000);
            return;
        }
        BluetoothDeviceManager.getInstance().release();
        callBackSuccess();
    }

    @Override
    public String getPluginName() {
        return "closeBluetoothAdapter";
    }
}
