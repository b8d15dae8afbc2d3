/*
 * Answers `getBLEDeviceServices` with the UUID of every GATT service that the `BleHelper` device
 * mirror holds for `deviceId`, each paired with a fixed "1". A device with no mirror gets 10002. A
 * mirror with no services gets success and an empty list.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import android.bluetooth.BluetoothGattService;

import com.zennevio.atmos_ble_enhanced.BleHelper;
import com.zennevio.atmos_ble_enhanced.DeviceMirror;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.GetBLEDeviceServicesCallBackParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBleServicesPlugin extends BaseBlePlugin {
    public GetBleServicesPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "getBLEDeviceServices";
    }

    @Override
    public void execute(String data, CallBackFunction callBack) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String deviceId = jsonObject.getString("deviceId");
            GetBLEDeviceServicesCallBackParam param = queryServices(deviceId);
            // The param is null only when `queryServices` found no mirror for the id.
            if (param!=null){
                callBackSuccessParam(param);
            }else{
                callBackError(10002);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callBackError(10008);

        }
    }

    public GetBLEDeviceServicesCallBackParam queryServices(String deviceId){
        GetBLEDeviceServicesCallBackParam param=null;

        DeviceMirror deviceMirror=BleHelper.getInstance().getDeviceMirror(deviceId);
        if (deviceMirror!=null){
            List<GetBLEDeviceServicesCallBackParam.Service> services=new ArrayList<>();
            List<BluetoothGattService> gattServices=deviceMirror.getGattServiceList();


            // Services are listed in the order the mirror returns them.
            for (BluetoothGattService bluetoothGattService : gattServices) {
                // `UUID.toString` gives lowercase text, e.g. 0000180d-0000-1000-8000-00805f9b34fb,
                // whatever case the caller used.
                services.add(new GetBLEDeviceServicesCallBackParam.Service(bluetoothGattService.getUuid().toString(), "1"));
            }

            param=new GetBLEDeviceServicesCallBackParam(services);

        }

        return param;
    }
}
