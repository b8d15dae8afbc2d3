/*
 * Wraps a list of found devices; the getter returns the stored list itself, so changes through
 * either are shared.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

import java.util.List;

public class OnBluetoothDeviceFoundBean {
    private List<WXBluetootdDevice> devices;

    public OnBluetoothDeviceFoundBean(List<WXBluetootdDevice> devices){
        this.devices = devices;
    }

    public List<WXBluetootdDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<WXBluetootdDevice> devices) {
        this.devices = devices;
    }
}
