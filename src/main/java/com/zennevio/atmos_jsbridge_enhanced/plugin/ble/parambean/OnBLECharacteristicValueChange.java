/*
 * Carries one characteristic value change: device, service and characteristic IDs plus the value,
 * all as strings. Every getter returns an empty string in place of null, while setters store
 * whatever they are given, including null.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

/**
 * BluetoothDeviceManager fills it with the device address, UUID strings and the hex-encoded value
 * before turning it into JSON with Gson.
 */
public class OnBLECharacteristicValueChange {
    private String characteristicId;
    private String deviceId;
    private String serviceId;
    private String value;

    public String getCharacteristicId() {
        if (characteristicId == null){
            return "";
        }
        return characteristicId;
    }

    public String getDeviceId() {
        if (deviceId == null){
            return "";
        }
        return deviceId;
    }

    public String getServiceId() {
        if (serviceId == null){
            return "";
        }
        return serviceId;
    }

    public String getValue() {
        if (value == null){
            return "";
        }
        return value;
    }

    public void setCharacteristicId(String characteristicId) {
        this.characteristicId = characteristicId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
