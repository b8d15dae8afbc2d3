package com.zennevio.atmos_jsbridge_enhanced;

/**
 * 回传给页面的回调：data 原样交给页面 callHandler 的回调函数
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
