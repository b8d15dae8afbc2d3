/*
 * Holds the options for starting device discovery: service UUID strings, a duplicate key and a
 * report interval. The duplicate key defaults to "0" and the interval to 0. The getters turn a
 * null key into an empty string and null services into a fresh empty list.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

import java.util.ArrayList;
import java.util.List;

public class StartBluetoothDevicesDiscoveryParamBean {
    private List<String> services;
    private String allowDuplicatesKey = "0";
    private int interval = 0;

    public String getAllowDuplicatesKey() {
        if (allowDuplicatesKey == null){
            return "";
        }
        return allowDuplicatesKey;
    }

    public int getInterval() {
        return interval;
    }

    public List<String> getServices() {
        if (services == null){
            return new ArrayList<>();
        }
        return services;
    }

    public void setAllowDuplicatesKey(String allowDuplicatesKey) {
        this.allowDuplicatesKey = allowDuplicatesKey;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }

    /**
     * Prints the raw fields, so a null key or list shows as null here, unlike in the getters.
     */
    @Override
    public String toString() {
        return "StartBluetoothDevicesDiscoveryParamBean{" +
                "services=" + services +
                ", allowDuplicatesKey='" + allowDuplicatesKey + '\'' +
                ", interval=" + interval +
                '}';
    }
}
