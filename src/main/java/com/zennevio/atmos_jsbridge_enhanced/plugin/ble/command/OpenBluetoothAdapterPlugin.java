/*
 * Handles `openBluetoothAdapter` in steps spread over callbacks. `handler` rejects old platforms
 * and devices without BLE, then asks for coarse location permission. `onPermissionGranted`
 * attaches `BluetoothDeviceManager` to the activity, and `requestEnable` either replies at once or
 * starts the system enable dialog. `onActivityResult` turns the dialog's result into success or
 * 10001, and `onDestroy` detaches the manager again.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.command;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;

import com.zennevio.atmos_ble_enhanced.utils.BleUtil;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;
import com.zennevio.atmos_jsbridge_enhanced.plugin.extra.BluetoothDeviceManager;

public class OpenBluetoothAdapterPlugin extends BaseBlePlugin {

    public OpenBluetoothAdapterPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public String getPluginName() {
        return "openBluetoothAdapter";
    }

    @Override
    public void execute(String data, CallBackFunction callBack) {

    }

    /**
     * With Bluetooth already on, the reply is immediate and no dialog is shown.
     */
    private void requestEnable(){
        if(BleUtil.isBleEnable(activity.getApplicationContext())) {
            callBackSuccess();
        }else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 22007);
        }
    }

    @Override
    public void handler(String data, CallBackFunction callBack) {
        // Does not call the base handler, because its attach check would answer 10000 before the
        // permission step that performs the attach.
        this.callBack=callBack;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {//API 18 一下，不支持蓝牙操作
            callBackError(10009);
        }else if(!BleUtil.isSupportBle(activity.getApplicationContext())){
            //判断是否支持Ble
            callBackError(10001);
        }else{
            checkPermissions(33011, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22007 matches the request code given to `startActivityForResult` in `requestEnable`.
        // Other codes are ignored.
        switch (requestCode) {
            case 22007: {
                if (resultCode == Activity.RESULT_OK) {
                    callBackSuccess();
                } else {
                    callBackError(10001);
                }

                break;
            }
            default:
        }
    }

    @Override
    public void onDestroy() {
        BluetoothDeviceManager.getInstance().detach();
        super.onDestroy();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // 33011 matches the code passed to `checkPermissions` in `handler`.
        switch (requestCode) {
            case 33011: {
                //已获取定位权限
                BluetoothDeviceManager.getInstance().attach(activity);

                //申请开启蓝牙
                requestEnable();
                break;
            }
            default:
        }
    }
}
