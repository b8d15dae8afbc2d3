// Stand-in for Baidu location's BDLocation (com.baidu.location): one result of a LocationClient,
// made from an android.location.Location and, when asked for, its Geocoder address. Coordinates
// are the platform's (WGS84).
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    /** A cached (last known) fix. */
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be had. */
    static final int TYPE_NO_FIX = 62;
    /** Location permission missing. */
    static final int TYPE_NO_PERMISSION = 167;

    private final int locType;
    private final Location location;
    private final android.location.Address place;

    BDLocation(int locType, Location location, android.location.Address place) {
        this.locType = locType;
        this.location = location;
        this.place = place;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public float getDirection() {
        return location == null ? 0 : location.getBearing();
    }

    public float getRadius() {
        return location == null ? 0 : location.getAccuracy();
    }

    public boolean hasSpeed() {
        return location != null && location.hasSpeed();
    }

    public float getSpeed() {
        return location == null ? 0 : location.getSpeed();
    }

    public String getProvince() {
        return place == null ? null : place.getAdminArea();
    }

    public String getCity() {
        return place == null ? null : place.getLocality();
    }

    public String getDistrict() {
        return place == null ? null : place.getSubLocality();
    }

    public String getAddrStr() {
        return place == null || place.getMaxAddressLineIndex() < 0 ? null : place.getAddressLine(0);
    }

    public Address getAddress() {
        return new Address(getAddrStr());
    }
}
