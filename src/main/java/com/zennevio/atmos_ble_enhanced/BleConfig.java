package com.zennevio.atmos_ble_enhanced;

/**
 * BleHelper 的设置
 */
public class BleConfig {
    private int connectTimeout = 10000;

    /** 连接（含服务发现）超时，毫秒 */
    public BleConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }
}
