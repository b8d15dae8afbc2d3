/*
 * Filters system LE scan results by advertised service UUID, collects the passing devices in a
 * store and forwards each one to an IScanCallback. The owner calls onScanStart before starting the
 * system scan and onScanStop after stopping it. The store is cleared at start and handed over at
 * stop, and the scanning flag follows the same two calls. A system scan failure clears the flag
 * and reports through onScanTimeout without handing over the store.
 */
package com.zennevio.atmos_ble_enhanced.scan.scanFilter;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import com.zennevio.atmos_ble_enhanced.scan.BluetoothScanDevice;
import com.zennevio.atmos_ble_enhanced.scan.BluetoothScanDeviceStore;
import com.zennevio.atmos_ble_enhanced.scan.advertisData.AdvertisScanRecord;
import com.zennevio.atmos_ble_enhanced.scan.advertisData.IScanRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * LE 扫描回调：设了 uuids 时只报广播中含其中任一服务 UUID 的设备
 */
public class UuidFilterLeScanFilter extends ScanCallback {
    private final IScanCallback scanCallback;
    private final BluetoothScanDeviceStore store = new BluetoothScanDeviceStore();
    /**
     * An empty list turns filtering off. setUuids keeps the caller's list object, and it must not
     * be null because onScanResult calls isEmpty on it.
     */
    private List<UUID> uuids = new ArrayList<>();
    private boolean scanning;

    public UuidFilterLeScanFilter(IScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void setUuids(List<UUID> uuids) {
        this.uuids = uuids;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** 由 BleHelper 在开始扫描时调用 */
    public void onScanStart() {
        // Cleared here so that onScanFinish reports only the devices of this scan.
        store.clear();
        scanning = true;
    }

    /** 由 BleHelper 在停止扫描时调用 */
    public void onScanStop() {
        scanning = false;
        scanCallback.onScanFinish(store);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        IScanRecord record = new AdvertisScanRecord(result.getScanRecord());
        if (!uuids.isEmpty()) {
            List<ParcelUuid> serviceUuids = record.getServiceUuids();
            boolean match = false;
            // Stops at the first advertised UUID found in the filter list. A record with no
            // service UUIDs leaves match false, so the device is dropped.
            for (int i = 0; serviceUuids != null && i < serviceUuids.size() && !match; i++) {
                match = uuids.contains(serviceUuids.get(i).getUuid());
            }
            if (!match) {
                return;
            }
        }
        BluetoothScanDevice device = new BluetoothScanDevice(result.getDevice(), result.getRssi(), record);
        store.addDevice(device);
        scanCallback.onDeviceFound(device);
    }

    @Override
    public void onScanFailed(int errorCode) {
        scanning = false;
        scanCallback.onScanTimeout();
    }
}
