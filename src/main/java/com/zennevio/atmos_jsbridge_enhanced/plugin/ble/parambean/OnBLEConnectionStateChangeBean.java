/*
 * Pairs a device ID with an integer connection flag; both are fixed once by the constructor.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

public class OnBLEConnectionStateChangeBean {
    private String deviceId;
    private int connected;

    public OnBLEConnectionStateChangeBean(String deviceId, int connected){
        this.deviceId = deviceId;
        this.connected = connected;
    }
}
