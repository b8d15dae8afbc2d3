package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

import java.util.List;

public class GetConnectedBluetoothDevicesCallBackParam extends BaseBleCallBackParam{
    private List<ConnectedBluetoothDevice> devices;

    public GetConnectedBluetoothDevicesCallBackParam(List<ConnectedBluetoothDevice> devices) {
        this.devices = devices;
    }

    /**
     * Only name and deviceId are sent per device; the outer list is held by reference.
     */
    public static class ConnectedBluetoothDevice {
        private String name;
        private String deviceId;

        public ConnectedBluetoothDevice(String name,String deviceId){
            this.name = name;
            this.deviceId = deviceId;
        }
    }
}
