package com.zennevio.atmos_ble_enhanced;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;

import com.zennevio.atmos_ble_enhanced.callback.IConnectCallback;
import com.zennevio.atmos_ble_enhanced.scan.scanFilter.UuidFilterLeScanFilter;

/**
 * BLE 入口（单例）：LE 扫描、连接与断开，已连接设备在 DeviceMirrorPool 中；先 init
 */
public class BleHelper {
    private static BleHelper instance;
    private static final BleConfig CONFIG = new BleConfig();

    private final DeviceMirrorPool deviceMirrorPool = new DeviceMirrorPool();
    private Context context;
    private BluetoothAdapter bluetoothAdapter;

    public static synchronized BleHelper getInstance() {
        if (instance == null) {
            instance = new BleHelper();
        }
        return instance;
    }

    public static BleConfig config() {
        return CONFIG;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /** 开始扫描；已在扫描则重新开始 */
    public void startScan(UuidFilterLeScanFilter filter) {
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (filter.isScanning()) {
            scanner.stopScan(filter);
        }
        filter.onScanStart();
        scanner.startScan(filter);
    }

    /** 停止扫描（蓝牙已关时系统已停）并回报 onScanFinish；未在扫描则无事 */
    public void stopScan(UuidFilterLeScanFilter filter) {
        if (!filter.isScanning()) {
            return;
        }
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(filter);
        }
        filter.onScanStop();
    }

    /** 已连接的设备直接回报成功，否则在 config 的超时内连接并发现服务 */
    public void connect(BluetoothDevice device, IConnectCallback callback) {
        DeviceMirror mirror = deviceMirrorPool.get(device.getAddress());
        if (mirror != null) {
            callback.onConnectSuccess(mirror);
            return;
        }
        new DeviceMirror(device, callback).connect(context);
    }

    /** 断开已连接的设备，结果经 onDisconnect(mirror, true) 回报 */
    public void disconnect(BluetoothDevice device) {
        DeviceMirror mirror = deviceMirrorPool.get(device.getAddress());
        if (mirror != null) {
            mirror.disconnect();
        }
    }

    public DeviceMirror getDeviceMirror(String mac) {
        return deviceMirrorPool.get(mac);
    }

    public DeviceMirrorPool getDeviceMirrorPool() {
        return deviceMirrorPool;
    }

    /** 关闭所有连接（不再回报） */
    public void clear() {
        for (DeviceMirror mirror : deviceMirrorPool.getDeviceMirrorList()) {
            mirror.close();
        }
        deviceMirrorPool.clear();
    }
}
