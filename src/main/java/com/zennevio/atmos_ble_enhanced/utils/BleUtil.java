/*
 * Static checks made before BLE work: whether the device has LE hardware, and whether its
 * Bluetooth adapter exists and is switched on.
 */
package com.zennevio.atmos_ble_enhanced.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BleUtil {
    public static boolean isSupportBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBleEnable(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // getAdapter returns null on a device without Bluetooth, and that case counts as not
        // enabled.
        return adapter != null && adapter.isEnabled();
    }
}
