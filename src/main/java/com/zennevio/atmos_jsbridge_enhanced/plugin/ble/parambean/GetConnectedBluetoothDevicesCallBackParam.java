/*
 * Holds the connected devices passed to the constructor, each as a name and address pair.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

import java.util.List;
import java.util.Objects;

public class GetConnectedBluetoothDevicesCallBackParam extends BaseBleCallBackParam{
    private List<ConnectedBluetoothDevice> devices;

    public GetConnectedBluetoothDevicesCallBackParam(List<ConnectedBluetoothDevice> devices) {
        this.devices = devices;
    }

    public static class ConnectedBluetoothDevice {
        private String name;
        private String deviceId;

        public ConnectedBluetoothDevice(String name,String deviceId){
            this.name = name;
            this.deviceId = deviceId;
        }

        /**
         * Two entries are equal when both name and deviceId match, with null equal to null.
         * hashCode hashes the same two fields, so equal entries share a hash and act as one key in
         * a hash set or map.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ConnectedBluetoothDevice)) {
                return false;
            }
            ConnectedBluetoothDevice other = (ConnectedBluetoothDevice) o;
            return Objects.equals(name, other.name) && Objects.equals(deviceId, other.deviceId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, deviceId);
        }
    }
}
