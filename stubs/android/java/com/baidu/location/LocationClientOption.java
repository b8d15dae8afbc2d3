// Stand-in for Baidu location's LocationClientOption (com.baidu.location): how a LocationClient
// locates. Coordinate type, process, cache, description and POI settings are accepted but have
// no counterpart here: fixes come in the platform's WGS84 from the app's own process.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    /** ms between fixes; under 1000 = one fix per start()/requestLocation(). */
    int scanSpan;
    boolean openGps;
    boolean needAddress;
    boolean enableSimulateGps;

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    /** Hight_Accuracy: GPS (with setOpenGps) and the network provider together. */
    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    /** false: fixes from mock providers are dropped. */
    public void setEnableSimulateGps(boolean enable) {
        this.enableSimulateGps = enable;
    }
}
