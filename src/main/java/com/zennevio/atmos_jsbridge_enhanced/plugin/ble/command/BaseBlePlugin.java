/*
 * Base for the BLE bridge commands. `handler` first checks that the shared
 * `BluetoothDeviceManager` is attached (10000) and that Bluetooth is enabled (10001). It then runs
 * the subclass's `execute` and turns any exception thrown from it, such as a
 * `NumberFormatException` or a bad UUID, into 10008. Each reply is a `BaseBleCallBackParam` or a
 * subclass of it, given an error code and its message and sent as Gson JSON through the inherited
 * `callBack` field.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import com.google.gson.Gson;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.BasePlugin;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.error.BleErrorMessages;
import com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean.BaseBleCallBackParam;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

public abstract class BaseBlePlugin extends BasePlugin {

    public BaseBlePlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void callBackSuccess() {
        callBackSuccessParam(new BaseBleCallBackParam());
    }

    abstract void execute(String data, CallBackFunction callBack);

    @Override
    public void handler(String data, CallBackFunction callBack) {
        super.handler(data, callBack);
        if (!BluetoothDeviceManager.getInstance().isAttached()){
            callBackError(10000);
            return;
        }
        if(!BluetoothDeviceManager.getInstance().isBluetoothEnabled()){
            callBackError(10001);
            return;
        }

        try {
            execute(data, callBack);
        } catch (Exception e) {
            callBackError(10008);
        }
    }

    /**
     * Sets the code and its message on the given param, so subclass fields such as lists travel in
     * the same JSON. With no `callBack` set, nothing is sent.
     */
    protected void callBackWithCode(BaseBleCallBackParam param, int code) {
        if (callBack!=null){
            param.setErrorCode(code);
            param.setErrorMsg(BleErrorMessages.getErrorMessage(code));
            callBack.onCallBack(new Gson().toJson(param));
        }
    }

    protected void callBackSuccessParam(BaseBleCallBackParam param) {
        if (callBack!=null){
            param.setErrorCode(0);
            param.setErrorMsg(BleErrorMessages.getErrorMessage(0));
            callBack.onCallBack(new Gson().toJson(param));
        }
    }

    protected void callBackError(int code){
        callBackWithCode(new BaseBleCallBackParam(), code);
    }
}
