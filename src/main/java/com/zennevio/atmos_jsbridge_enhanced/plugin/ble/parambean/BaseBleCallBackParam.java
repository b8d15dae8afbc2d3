/*
 * Holds the error code and message shared by BLE plugin replies. Untouched fields stay at 0 and
 * null, which reads as success.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

/**
 * 蓝牙插件回传参数的基类：errorCode（0 为成功）与 errorMsg
 */
public class BaseBleCallBackParam {
    private int errorCode;
    private String errorMsg;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
