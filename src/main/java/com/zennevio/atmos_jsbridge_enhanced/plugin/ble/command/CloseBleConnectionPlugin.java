/*
 * Handles the `closeBLEConnection` call by reading the device id from the request JSON and asking
 * the shared `BluetoothDeviceManager` to disconnect it. It reports success once that call returns.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseBleConnectionPlugin extends BaseBlePlugin {
    public CloseBleConnectionPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "closeBLEConnection";
    }

    /**
     * Expects JSON with "deviceId". Missing or unparsable data gives 10008, and success is
     * reported as soon as disconnect returns.
     */
    @Override
    public void execute(String data, CallBackFunction callBack) {
        try {
            JSONObject json = new JSONObject(data);
            String deviceId = json.getString("deviceId");

            // The id is not checked against known devices here. The base handler has already
            // confirmed that the manager is attached and Bluetooth is on.
            BluetoothDeviceManager.getInstance().disconnect(deviceId);

            callBackSuccess();
        } catch (JSONException e) {
            callBackError(10008);
            e.printStackTrace();
        }


    }
}
