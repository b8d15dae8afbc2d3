package com.zennevio.atmos_ble_enhanced;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 已连接（服务已发现）的设备，按地址
 */
public class DeviceMirrorPool {
    private final Map<String, DeviceMirror> mirrors = new LinkedHashMap<>();

    public synchronized List<DeviceMirror> getDeviceMirrorList() {
        return new ArrayList<>(mirrors.values());
    }

    synchronized DeviceMirror get(String mac) {
        return mirrors.get(mac);
    }

    synchronized void add(DeviceMirror mirror) {
        mirrors.put(mirror.getBluetoothDevice().getAddress(), mirror);
    }

    synchronized void remove(DeviceMirror mirror) {
        mirrors.remove(mirror.getBluetoothDevice().getAddress());
    }

    synchronized void clear() {
        mirrors.clear();
    }
}
