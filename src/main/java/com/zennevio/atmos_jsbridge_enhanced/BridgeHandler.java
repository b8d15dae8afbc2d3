/*
 * Single-method contract that takes a data string and a CallBackFunction.
 */
package com.zennevio.atmos_jsbridge_enhanced;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
