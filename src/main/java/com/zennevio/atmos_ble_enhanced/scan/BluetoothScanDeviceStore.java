package com.zennevio.atmos_ble_enhanced.scan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按地址保存扫描到的设备，同一地址只留最近一次，按首次发现的顺序
 */
public class BluetoothScanDeviceStore {
    private final Map<String, BluetoothScanDevice> deviceMap = new LinkedHashMap<>();

    public void addDevice(BluetoothScanDevice device) {
        deviceMap.put(device.getAddress(), device);
    }

    public List<BluetoothScanDevice> getDeviceListResult() {
        return new ArrayList<>(deviceMap.values());
    }

    public Map<String, BluetoothScanDevice> getDeviceMap() {
        return deviceMap;
    }

    public void clear() {
        deviceMap.clear();
    }
}
