/*
 * Handles `createBLEConnection` by reading `deviceId` and `timeout` from the request JSON and
 * passing them to `BluetoothDeviceManager.connect`. Any parse failure is answered with 10008.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBleConnectionPlugin extends BaseBlePlugin {

    public CreateBleConnectionPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "createBLEConnection";
    }

    @Override
    public void execute(String data, CallBackFunction callBack) {
        try {
            JSONObject json = new JSONObject(data);
            String deviceId = json.getString("deviceId");
            // The timeout is fetched as a string and parsed. A value such as "5s" throws
            // `NumberFormatException`, which the second catch maps to 10008 just like a JSON
            // error.
            int timeout = Integer.parseInt(json.getString("timeout"));

            BluetoothDeviceManager.getInstance().connect(deviceId, timeout);

            // Success is reported as soon as connect returns.
            callBackSuccess();
        } catch (JSONException e) {
            e.printStackTrace();
            callBackError(10008);
        }catch (Exception e){
            e.printStackTrace();
            callBackError(10008);
        }
    }
}
