package com.zennevio.atmos_ble_enhanced.scan;

import android.bluetooth.BluetoothDevice;

import com.zennevio.atmos_ble_enhanced.scan.advertisData.IScanRecord;

/**
 * 一次扫描到的设备：设备、信号强度与广播数据
 */
public class BluetoothScanDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final IScanRecord iScanRecord;

    public BluetoothScanDevice(BluetoothDevice device, int rssi, IScanRecord iScanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.iScanRecord = iScanRecord;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public IScanRecord getiScanRecord() {
        return iScanRecord;
    }
}
