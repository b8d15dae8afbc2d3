/*
 * Receives the results of one LE scan: each matching device as it is seen, then either the
 * collected devices or a failure notice.
 */
package com.zennevio.atmos_ble_enhanced.scan.scanFilter;

import com.zennevio.atmos_ble_enhanced.scan.BluetoothScanDevice;
import com.zennevio.atmos_ble_enhanced.scan.BluetoothScanDeviceStore;

public interface IScanCallback {
    /**
     * Called for every passing advertisement, so the same device can arrive many times in one
     * scan.
     */
    void onDeviceFound(BluetoothScanDevice bluetoothScanDevice);

    /** 扫描被停止时调用，带本次扫描到的设备 */
    void onScanFinish(BluetoothScanDeviceStore bluetoothScanDeviceStore);

    /** 扫描未经停止而自行结束（系统报扫描失败）时调用 */
    void onScanTimeout();
}
