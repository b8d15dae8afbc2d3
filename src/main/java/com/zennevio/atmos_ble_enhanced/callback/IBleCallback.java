package com.zennevio.atmos_ble_enhanced.callback;

import android.bluetooth.BluetoothDevice;

import com.zennevio.atmos_ble_enhanced.BluetoothGattChannel;
import com.zennevio.atmos_ble_enhanced.exception.BleException;

/**
 * 读、写、通知开关与通知数据的回调（在 GATT 回调线程上调用）
 */
public interface IBleCallback {
    void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothDevice bluetoothDevice);

    void onFailure(BleException exception);
}
