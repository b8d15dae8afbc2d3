/*
 * Handles `notifyBLECharacteristicValueChange`, which turns notification or indication for one
 * characteristic on or off. `execute` parses the ids and state, and `setNotifyState` checks the
 * mirror and the characteristic's property bits to pick notify or indicate. `updateNotify` builds
 * a channel through `BluetoothDeviceManager` and registers or unregisters on the mirror. The reply
 * comes asynchronously from the `IBleCallback`, and after a successful register the mirror is
 * given the manager's shared `notifyCallback`.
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

public class NotifyCharacteristicChangePlugin extends BaseBlePlugin {
    public NotifyCharacteristicChangePlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "notifyBLECharacteristicValueChange";
    }

    @Override
    public void execute(String data, CallBackFunction callBack) {
        try {
            JSONObject jsonObject=new JSONObject(data);
            String deviceId=jsonObject.getString("deviceId");
            String serviceId=jsonObject.getString("serviceId");
            String characteristicId=jsonObject.getString("characteristicId");
            String state=jsonObject.getString("state");
            // Only the exact string "1" enables; "0", "true" or any other text disables.
            boolean enable=(state.equals("1"));
            setNotifyState(deviceId,serviceId,characteristicId,enable);
        } catch (JSONException e) {
            e.printStackTrace();
            callBackError(10008);
        }
    }

    public void setNotifyState(String deviceId,String serviceId,String characteristicId,boolean state){
        DeviceMirror deviceMirror=BleHelper.getInstance().getDeviceMirror(deviceId);
        if (deviceMirror!=null){
            // Both ids must be full UUIDs here. A malformed one throws from `UUID.fromString`, and
            // the base handler answers 10008.
            BluetoothGattCharacteristic gattCharacteristic=deviceMirror.getGattCharacteristic(UUID.fromString(serviceId),UUID.fromString(characteristicId));
            if (gattCharacteristic==null){
                callBackError(10005);
                return;
            }
            // Notify is checked first, so a characteristic with both bits, properties 0x30 (NOTIFY
            // 0x10 plus INDICATE 0x20), is handled as notify with `isIndicate` false. Having
            // neither bit gives 10007.
            if ((gattCharacteristic.getProperties()&(BluetoothGattCharacteristic.PROPERTY_NOTIFY))>0){
                //Notify
                updateNotify(deviceMirror,4,
                        UUID.fromString(serviceId),UUID.fromString(characteristicId),false,state);
            }else if((gattCharacteristic.getProperties()&(BluetoothGattCharacteristic.PROPERTY_INDICATE))>0){
                //Indicate
                updateNotify(deviceMirror,4,
                        UUID.fromString(serviceId),UUID.fromString(characteristicId),true,state);
            }else{
                callBackError(10007);
                return;
            }

        }else{
           callBackError(10002);
        }
    }

    /**
     * `propertyType` is handed to `createChannel` unchanged, and both callers pass 4. `isIndicate`
     * is passed through to `registerNotify` or `unregisterNotify`, and `isRegister` chooses
     * between them.
     */
    public void updateNotify(final DeviceMirror deviceMirror,int propertyType,final UUID serviceId,final UUID characteristicId,final boolean isIndicate,final boolean isRegister){
        if (deviceMirror!=null){
            final BluetoothGattChannel bluetoothGattChannel=BluetoothDeviceManager.getInstance().createChannel(deviceMirror,propertyType,serviceId,characteristicId);
            // If the channel has no characteristic, the method returns without sending any reply.
            if (bluetoothGattChannel.getCharacteristic()==null){
                return;
            }
            if (isRegister){
                deviceMirror.registerNotify(bluetoothGattChannel, isIndicate, new IBleCallback() {
                    @Override
                    public void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothDevice device) {
                        // The caller is answered before the receive listener is attached, so the
                        // success reply does not wait on that step.
                        callBackSuccess();
                        if (data!=null){
                            Log.i("notify success:", HexUtil.encodeHexStr(data));
                        }
                        if (bluetoothGattChannel!=null){
                            // The listener is attached only when the channel reports property type
                            // 8 or 4. This file always builds channels with 4.
                            if (bluetoothGattChannel.getPropertyType() == 8
                                    ||bluetoothGattChannel.getPropertyType() == 4) {
                                //set mirror device receiver data callback
                                if (deviceMirror!=null){
                                    // `notifyCallback` is a single field read from the manager
                                    // singleton, so every characteristic subscribed here feeds the
                                    // same receiver.
                                    deviceMirror.setNotifyListener(bluetoothGattChannel, BluetoothDeviceManager.getInstance().notifyCallback);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        // Any `BleException` gives 10008, and the exception itself is not passed
                        // on.
                        callBackError(10008);
                    }
                });
            }else{
                // On success it drops the receive callback stored under the channel's key.
                deviceMirror.unregisterNotify(bluetoothGattChannel, isIndicate, new IBleCallback() {
                    @Override
                    public void onSuccess(byte[] data, BluetoothGattChannel channel, BluetoothDevice device) {
                        //remove callback
                        deviceMirror.removeReceiveCallback(channel.getGattInfoKey());
                        callBackSuccess();
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        callBackError(10008);
                    }
                });
            }
        }
    }
}
