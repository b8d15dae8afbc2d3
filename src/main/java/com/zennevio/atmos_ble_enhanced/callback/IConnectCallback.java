package com.zennevio.atmos_ble_enhanced.callback;

import com.zennevio.atmos_ble_enhanced.DeviceMirror;
import com.zennevio.atmos_ble_enhanced.exception.BleException;

/**
 * 连接回调：服务发现完成才算连接成功
 */
public interface IConnectCallback {
    void onConnectSuccess(DeviceMirror deviceMirror);

    void onConnectFailure(DeviceMirror deviceMirror, BleException exception);

    void onDisconnect(DeviceMirror deviceMirror, boolean isActive);
}
