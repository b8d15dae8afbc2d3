/*
 * Describes one scanned device: address, names, service data, advertised service UUIDs,
 * advertising data strings and signal strength. Both setter and getter keep name and localName
 * non-null. The other strings and lists may be stored as null, yet their getters return an empty
 * string or a fresh empty list that is not stored back.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

import java.util.ArrayList;
import java.util.List;

public class WXBluetootdDevice {
    private String deviceId;
    private String name = "";
    private String localName = "";
    /**
     * Starts as an empty string and has neither getter nor setter, so it keeps that value.
     */
    private String serviceData = "";
    private List<String> advertisServiceUUIDs;
    private List<String> advertisData;
    /**
     * Signal strength as an int; it stays 0 until setRSSI is called.
     */
    private int RSSI;

    public List<String> getAdvertisData() {
        if (advertisData == null){
            return new ArrayList<>();
        }
        return advertisData;
    }

    public List<String> getAdvertisServiceUUIDs() {
        if (advertisServiceUUIDs == null){
            return new ArrayList<>();
        }
        return advertisServiceUUIDs;
    }

    public String getDeviceId() {
        if (deviceId == null){
            return "";
        }
        return deviceId;
    }

    public String getLocalName() {
        if (localName == null){
            return "";
        }
        return localName;
    }

    public String getName() {
        if (name == null){
            return "";
        }
        return name;
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setAdvertisData(List<String> advertisData) {
        this.advertisData = advertisData;
    }

    public void setAdvertisServiceUUIDs(List<String> advertisServiceUUIDs) {
        this.advertisServiceUUIDs = advertisServiceUUIDs;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLocalName(String localName) {
        if (localName == null){
            localName ="";
        }
        this.localName = localName;
    }

    public void setName(String name) {
        if (name == null){
            name ="";
        }
        this.name = name;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }
}
