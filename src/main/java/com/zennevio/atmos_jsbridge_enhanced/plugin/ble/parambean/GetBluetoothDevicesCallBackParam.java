/*
 * Holds the list of found devices for a callback.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

import java.util.ArrayList;
import java.util.List;

public class GetBluetoothDevicesCallBackParam extends BaseBleCallBackParam {
    List<WXBluetootdDevice> devices;

    public List<WXBluetootdDevice> getDevices() {
        // A null list yields a fresh empty list that is not stored, so adding to it changes
        // nothing here.
        if (devices == null){
            return new ArrayList<>();
        }
        return devices;
    }

    public void setDevices(List<WXBluetootdDevice> devices) {
        this.devices = devices;
    }
}
