/*
 * Answers `getConnectedBluetoothDevices` with the name and address of each device mirror in
 * `BleHelper`'s pool that offers at least one of the requested service UUIDs. `execute` collects
 * the ids from the "services" array, and `queryConnectedDevices` scans the pool once per id. The
 * reply is a success unless the JSON is unreadable or an id is not a valid UUID.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import android.bluetooth.BluetoothGattService;

import com.zennevio.atmos_ble_enhanced.BleHelper;
import com.zennevio.atmos_ble_enhanced.DeviceMirror;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.GetConnectedBluetoothDevicesCallBackParam;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetConnectedBluetoothDevicesPlugin extends BaseBlePlugin {
    public GetConnectedBluetoothDevicesPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "getConnectedBluetoothDevices";
    }

    @Override
    public void execute(String data, CallBackFunction callBack) {
        List<String> services =new ArrayList<>();
        try {
            // A missing "services" key or a non-array value throws `JSONException`, which is
            // reported as 10008.
            JSONArray jsonArray=new JSONObject(data).getJSONArray("services");
            for (int i=0;i<jsonArray.length();i++){
                 services.add(jsonArray.getString(i));
            }
            GetConnectedBluetoothDevicesCallBackParam param= queryConnectedDevices(services);
            callBackSuccessParam(param);
        } catch (JSONException e) {
            e.printStackTrace();
            callBackError(10008);
        }
    }

    /**
     * For each service id, every mirror that offers the service is added. Ids [A, B] with mirrors
     * d1(A) and d2(A, B) give [d1, d2]. An empty id list gives an empty, successful reply.
     */
    public GetConnectedBluetoothDevicesCallBackParam queryConnectedDevices(List<String> serviceIds){
        List<GetConnectedBluetoothDevicesCallBackParam.ConnectedBluetoothDevice> connectedDevices=new ArrayList<>();
        // The outer loop runs over ids, so the result is ordered by the first id each device
        // matched, then by pool order within that id.
        for (int i=0;i<serviceIds.size();i++){
            String id=serviceIds.get(i);
            List<DeviceMirror> deviceMirrors=BleHelper.getInstance().getDeviceMirrorPool().getDeviceMirrorList();
            for (int j=0;j<deviceMirrors.size();j++){
                DeviceMirror deviceMirror=deviceMirrors.get(j);
                // Ids must be full UUID strings. Unlike `getBLEDeviceCharacteristics`,
                // four-character short ids are not expanded here, so `UUID.fromString` throws and
                // the base handler answers 10008.
                BluetoothGattService gattService=deviceMirror.getGattService(UUID.fromString(id));
                if (gattService!=null){
                    GetConnectedBluetoothDevicesCallBackParam.ConnectedBluetoothDevice connectedBluetoothDevice=new GetConnectedBluetoothDevicesCallBackParam.ConnectedBluetoothDevice(
                            deviceMirror.getBluetoothDevice().getName(),
                            deviceMirror.getBluetoothDevice().getAddress()
                    );
                    // Relies on `ConnectedBluetoothDevice.equals` to drop a device that was
                    // already added for an earlier id.
                    if (!connectedDevices.contains(connectedBluetoothDevice)){
                        connectedDevices.add(connectedBluetoothDevice);
                    }
                }
            }
        }
        return new GetConnectedBluetoothDevicesCallBackParam(connectedDevices);
    }

}
