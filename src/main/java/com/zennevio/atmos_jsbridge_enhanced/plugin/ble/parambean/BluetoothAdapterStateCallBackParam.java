/*
 * Carries the adapter's discovering and available flags as strings, set once by the constructor in
 * that order.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

public class BluetoothAdapterStateCallBackParam extends BaseBleCallBackParam {
    private String discovering;
    private String available;
    public BluetoothAdapterStateCallBackParam(String discovering,String available){
        this.discovering = discovering;
        this.available = available;
    }
}
