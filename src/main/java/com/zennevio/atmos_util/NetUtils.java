/*
 * Reads the active network from ConnectivityManager. Each public method calls getActiveInfo again,
 * so every answer reflects the network at the moment of the call. A null NetworkInfo means there
 * is no active network, and every public method maps it to false or 0.
 */
package com.zennevio.atmos_util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This returns null when no network is active, so every caller checks for null first.
        return manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Only the type is tested, not whether the network is connected. A Wi-Fi network that is
        // still connecting also counts.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Mobile network class: 1 = 2G, 2 = 3G, 3 = 4G, 0 = other or unknown.
     */
    public static int getNetworkClass(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null) {
            return 0;
        }
        // On Wi-Fi the subtype is usually 0, so it falls to the default and yields 0.
        // NETWORK_TYPE_NR is not listed either, so 5G also yields 0. LTE, for example, returns 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                return 0;
        }
    }
}
