/*
 * Answers `getBLEDeviceCharacteristics` with the characteristics of one GATT service on a
 * connected device. `execute` normalizes the service id, and `queryCharacteristics` looks the
 * device up in `BleHelper` and maps each characteristic's property bits to "1" flags. `execute`
 * then picks the reply from what came back: no device mirror gives 10002, and a mirror whose
 * lookup for that service returns no list gives 10004. Otherwise the reply is a success carrying
 * the list, which may be empty.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zennevio.atmos_ble_enhanced.BleHelper;
import com.zennevio.atmos_ble_enhanced.DeviceMirror;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.GetBLEDeviceCharacteristicsCallBackParam;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBleCharacteristicsPlugin extends BaseBlePlugin {
    public GetBleCharacteristicsPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "getBLEDeviceCharacteristics";
    }

    @Override
    public void execute(String data, CallBackFunction callBack) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String deviceId = jsonObject.getString("deviceId");
            String serviceId = jsonObject.getString("serviceId");

            // expand a 16-bit short UUID to the full base UUID
            if (serviceId.length()==4){
                // Only exactly four characters trigger this, so "180D" becomes
                // "0000180D-0000-1000-8000-00805F9B34FB". Any other malformed id makes
                // `UUID.fromString` throw, which the base handler reports as 10008.
                serviceId="0000"+serviceId+"-0000-1000-8000-00805F9B34FB";
            }
            GetBLEDeviceCharacteristicsCallBackParam param= queryCharacteristics(deviceId,serviceId);
            if (param!=null){
                if (param.characteristics!=null){
                    callBackSuccessParam(param);
                }else{
                    callBackError(10004);
                }
            }else{
                callBackError(10002);
            }
        } catch (JSONException e) {
            callBackError(10008);
            e.printStackTrace();
        }
    }

    public GetBLEDeviceCharacteristicsCallBackParam queryCharacteristics(String deviceId,String serviceId){
        GetBLEDeviceCharacteristicsCallBackParam param=null;
        List<GetBLEDeviceCharacteristicsCallBackParam.Characteristics> characteristics=null;
        DeviceMirror deviceMirror= BleHelper.getInstance().getDeviceMirror(deviceId);
        if (deviceMirror!=null){
            List<BluetoothGattCharacteristic> gattCharacteristics=deviceMirror.getGattCharacteristicList(UUID.fromString(serviceId));
            if (gattCharacteristics!=null){
                characteristics=new ArrayList<>();
                for (int i=0;i<gattCharacteristics.size();i++){
                    GetBLEDeviceCharacteristicsCallBackParam.Properties properties=new GetBLEDeviceCharacteristicsCallBackParam.Properties();
                    BluetoothGattCharacteristic bluetoothGattCharacteristic=gattCharacteristics.get(i);
                    int property=bluetoothGattCharacteristic.getProperties();
                    // Flags not set here keep the `Properties` default. For example, properties
                    // 0x0A (READ 0x02 plus WRITE 0x08) gives read and write "1" and leaves notify
                    // and indicate unset.
                    if((property&BluetoothGattCharacteristic.PROPERTY_READ)>0){
                        properties.setRead("1");
                    }
                    // Write with or without response both map to the single write flag, so 0x04
                    // alone still sets write.
                    if((property&BluetoothGattCharacteristic.PROPERTY_WRITE)>0 || (property&BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)>0){
                        properties.setWrite("1");
                    }
                    if((property&BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0){
                        properties.setNotify("1");
                    }
                    if((property&BluetoothGattCharacteristic.PROPERTY_INDICATE)>0){
                        properties.setIndicate("1");
                    }
                    characteristics.add(new GetBLEDeviceCharacteristicsCallBackParam.Characteristics(bluetoothGattCharacteristic.getUuid().toString(),properties));
                }
            }
            // Built even when `characteristics` is null. This lets `execute` tell a missing
            // service list (10004) apart from a missing device (10002), which comes back as a null
            // param.
            param=new GetBLEDeviceCharacteristicsCallBackParam(characteristics);
        }

        return param;
    }
}
