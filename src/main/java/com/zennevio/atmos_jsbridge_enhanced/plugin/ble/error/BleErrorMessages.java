/*
 * Maps the numeric BLE error codes used by the bridge commands to Chinese messages for display.
 * Code 0 means normal and 10000 to 10009 are the defined failures, with 10008 the catch-all for
 * other system errors. Any other code yields an empty string rather than null, so callers can show
 * or join the result without a null check.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.error;

/**
 * 描述：蓝牙错误码对应的提示信息
 */
public class BleErrorMessages {

    public static String getErrorMessage(int errorCode) {
        String message = null;
        switch (errorCode) {
            case 0:
                message = "正常";
                break;
            case 10000:
                message = "未初始化蓝牙适配器";
                break;
            case 10001:
                message = "当前蓝牙适配器不可用";
                break;
            case 10002:
                message = "没有找到指定设备";
                break;
            case 10003:
                message = "连接失败";
                break;
            case 10004:
                message = "没有找到指定服务";
                break;
            case 10005:
                message = "没有找到指定特征值";
                break;
            case 10006:
                message = "当前连接已断开";
                break;
            case 10007:
                message = "当前特征值不支持此操作";
                break;
            case 10008:
                message = "其余所有系统上报的异常";
                break;
            case 10009:
                message = "Android系统版本低于4.3不支持BLE";
                break;
            default:
                break;
        }
        // Codes with no case, such as 9999 or -1, leave message null here and become "".
        if(message == null){
            message = "";
        }
        return message;
    }
}
