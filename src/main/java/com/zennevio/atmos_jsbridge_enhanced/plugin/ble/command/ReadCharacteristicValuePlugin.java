/*
 * Handles `readBLECharacteristicValue`. It finds the device mirror, builds a channel with property
 * type 1 for the given service and characteristic, and, if the characteristic is readable, reads
 * it asynchronously. The reply to the caller only carries the status code; the value read is
 * handed to `BluetoothDeviceManager.onCharacteristicChanged`.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.zennevio.atmos_ble_enhanced.BleHelper;
import com.zennevio.atmos_ble_enhanced.BluetoothGattChannel;
import com.zennevio.atmos_ble_enhanced.DeviceMirror;
import com.zennevio.atmos_ble_enhanced.callback.IBleCallback;
import com.zennevio.atmos_ble_enhanced.exception.BleException;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadCharacteristicValuePlugin extends BaseBlePlugin {
    public ReadCharacteristicValuePlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "readBLECharacteristicValue";
    }

    @Override
    public void execute(String data, CallBackFunction callBack) {
        try {
            JSONObject jsonObject=new JSONObject(data);
            String deviceId=jsonObject.getString("deviceId");
            String serviceId=jsonObject.getString("serviceId");
            String characteristicId=jsonObject.getString("characteristicId");
            // The ids must be full UUID strings. A four-character short id makes `UUID.fromString`
            // throw, and the base handler reports 10008.
            readCharacteristic(deviceId,serviceId,characteristicId);
        } catch (JSONException e) {
            e.printStackTrace();
            callBackError(10008);
        }
    }

    public void readCharacteristic(String deviceId,String serviceId,String characteristicId){
        DeviceMirror deviceMirror= BleHelper.getInstance().getDeviceMirror(deviceId);
        if (deviceMirror!=null){
            final BluetoothGattChannel bluetoothGattChannel= BluetoothDeviceManager.getInstance().createChannel(deviceMirror, 1,
                    UUID.fromString(serviceId),
                    UUID.fromString(characteristicId));
            // A channel without a characteristic is answered with 10005, and no read is started.
            if(bluetoothGattChannel.getCharacteristic()==null){
                callBackError(10005);
                return;
            }
            // For example, properties 0x08 (WRITE only) lacks `PROPERTY_READ` 0x02 and falls
            // through to 10007, while 0x0A passes.
            if ((bluetoothGattChannel.getCharacteristic().getProperties()&BluetoothGattCharacteristic.PROPERTY_READ)>0){
                deviceMirror.readData(bluetoothGattChannel, new IBleCallback() {
                    @Override
                    public void onSuccess(byte[] data, BluetoothGattChannel channel, BluetoothDevice device) {
                        // Success is sent first and the data is forwarded afterwards, so the
                        // caller's reply does not wait on the manager's handling of the value.
                        callBackSuccess();
                        BluetoothDeviceManager.getInstance().onCharacteristicChanged(data,channel,device);
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        // A failed read gives 10008, and nothing is forwarded.
                        callBackError(10008);
                    }
                });
            }else{
                callBackError(10007);
            }
        }else{
            callBackError(10002);
        }

    }

}
