/*
 * Writes a hex-encoded value to a BLE characteristic of a device that BleHelper already tracks. It
 * reads deviceId, serviceId, characteristicId and value from the JSON params. It then builds a
 * channel through BluetoothDeviceManager, checks that the characteristic exists and allows
 * writing, and writes asynchronously. Errors go back as numeric codes: 10002 no device, 10005 no
 * characteristic, 10007 not writable, 10008 bad params or a failed write.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.zennevio.atmos_ble_enhanced.BleHelper;
import com.zennevio.atmos_ble_enhanced.BluetoothGattChannel;
import com.zennevio.atmos_ble_enhanced.DeviceMirror;
import com.zennevio.atmos_ble_enhanced.callback.IBleCallback;
import com.zennevio.atmos_ble_enhanced.exception.BleException;
import com.zennevio.atmos_ble_enhanced.utils.HexUtil;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：写入蓝牙特征值
 * 错误码含义见 BleErrorMessages
 */
public class WriteBluetoothCharacteristicValueCommand extends BaseBlePlugin {

    public WriteBluetoothCharacteristicValueCommand(AtmosJsBridgeActivity host) {
        super(host);
    }

    @Override
    public void execute(final String params, CallBackFunction callBackFunction) {
        try {
            JSONObject object = new JSONObject(params);
            // getString throws JSONException when any of the four keys is absent, and the catch
            // below reports that as 10008.
            String deviceId = object.getString("deviceId");
            String serviceId = object.getString("serviceId");
            String characteristicId = object.getString("characteristicId");
            String value = object.getString("value");
            writeCharacteristic(deviceId, serviceId, characteristicId, value);
        } catch (JSONException e) {
            e.printStackTrace();
            callBackError(10008);
        }
    }

    /**
     * Each outcome ends in exactly one callBackSuccess or callBackError. The two write outcomes
     * arrive later through the IBleCallback.
     */
    public void writeCharacteristic(String deviceId, String serviceId, String characteristicId, String value) {
        final DeviceMirror deviceMirror = BleHelper.getInstance().getDeviceMirror(deviceId);

        if (deviceMirror != null) {
            // The value is hex text turned into raw bytes, for example "0A1B" becomes the two
            // bytes 0x0A and 0x1B. It is decoded before the characteristic checks run.
            final byte[] bytes = HexUtil.decodeHex(value);

            // serviceId and characteristicId must be full UUID strings. UUID.fromString throws
            // IllegalArgumentException otherwise, and JSONException does not catch that.
            final BluetoothGattChannel channel = BluetoothDeviceManager.getInstance().createChannel(deviceMirror, 2, UUID.fromString(serviceId), UUID.fromString(characteristicId));
            if (channel.getCharacteristic() == null) {
                callBackError(10005);
                return;
            }
            // The write goes ahead when either write bit is set. A masked result is never negative
            // here, so "<= 0" means the bit is clear.
            if ((channel.getCharacteristic().getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) <= 0
                    && (channel.getCharacteristic().getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) <= 0) {
                callBackError(10007);
                return;
            }

            deviceMirror.writeData(bytes, channel, new IBleCallback() {
                @Override
                public void onFailure(BleException exception) {
                    callBackError(10008);
                }

                @Override
                public void onSuccess(byte[] data, BluetoothGattChannel channel, BluetoothDevice bluetoothDevice) {
                    // Success is reported first; the echoed data may be null, so it is logged only
                    // when present.
                    callBackSuccess();
                    if (data != null) {
                        Log.i("write success:", HexUtil.encodeHexStr(data));
                    }
                }
            });
        } else {
            callBackError(10002);
        }
    }

    @Override
    public String getPluginName() {
        return "writeBLECharacteristicValue";
    }

}
