package com.zennevio.atmos_ble_enhanced.scan.advertisData;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.List;

/**
 * 由系统解析好的广播数据（ScanResult.getScanRecord()，可为 null）读出 IScanRecord 的字段
 */
public class AdvertisScanRecord implements IScanRecord {
    private final ScanRecord record;

    public AdvertisScanRecord(ScanRecord record) {
        this.record = record;
    }

    @Override
    public String getDeviceName() {
        return record == null ? null : record.getDeviceName();
    }

    @Override
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return record == null ? null : record.getManufacturerSpecificData();
    }

    @Override
    public List<ParcelUuid> getServiceUuids() {
        return record == null ? null : record.getServiceUuids();
    }
}
