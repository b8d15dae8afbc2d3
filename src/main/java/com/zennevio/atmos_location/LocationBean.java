/*
 * Mutable holder for one location fix: coordinates, address parts and motion values, filled
 * through setters or the coordinate constructor. Unset numbers stay at 0 and unset strings at
 * null, so a bean from the empty constructor reads as a type 0 (GPS) fix at longitude 0, latitude
 * 0.
 */
package com.zennevio.atmos_location;

/**
 * 定位结果；type：0 GPS，1 网络，-1 其他
 */
public class LocationBean {
    private String province;
    private String city;
    private String area;
    private String street;
    private String address;
    private double longitude;
    private double latitude;
    private float direction;
    private float accuracy;
    private float speed;
    /**
     * Defaults to 0, so an unset type cannot be told apart from a real GPS fix.
     */
    private int type;

    public LocationBean() {
    }

    /**
     * Leaves the address fields null and type at 0, so a caller building a fix from another source
     * must also call setType.
     */
    public LocationBean(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
