/*
 * Holds adapter availability and discovery flags as strings; the constructor takes available
 * first, then discovering.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

public class OnBluetoothAdapterStateChangeBean {
    String discovering;
    String available;

    public OnBluetoothAdapterStateChangeBean(String available,String discovering){
        this.available = available;
        this.discovering = discovering;
    }
}
