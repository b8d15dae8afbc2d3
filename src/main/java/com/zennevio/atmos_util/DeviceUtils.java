/*
 * Static getters for device facts, each read straight from Build, secure settings or the battery
 * service.
 */
package com.zennevio.atmos_util;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUniqueId(Context context) {
        // ANDROID_ID is a 64-bit value in hex text. It stays the same for this app on this device
        // until a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Battery level in percent, e.g. "80".
     */
    public static String getBattery(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the charge as a whole percent, returned here as text.
        return String.valueOf(manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }
}
