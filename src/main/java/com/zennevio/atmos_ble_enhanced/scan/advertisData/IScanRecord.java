/*
 * Gives scan code a read-only view of what one advertisement carried: device name, vendor data and
 * service UUIDs.
 */
package com.zennevio.atmos_ble_enhanced.scan.advertisData;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.List;

/**
 * 广播数据中读出的字段
 */
public interface IScanRecord {
    String getDeviceName();

    /** 键为厂商 id，值为厂商数据 */
    SparseArray<byte[]> getManufacturerSpecificData();

    /**
     * UuidFilterLeScanFilter reads a null list here as no UUIDs, so such a device fails any set
     * filter.
     */
    List<ParcelUuid> getServiceUuids();
}
