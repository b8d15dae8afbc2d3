// Stand-in for Baidu location's BDAbstractLocationListener (com.baidu.location): receives fixes
// from a LocationClient.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    /** Hotspot checks are not part of this stand-in, so it never calls this. */
    public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
    }
}
