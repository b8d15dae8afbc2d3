/*
 * Gson reads the two private fields directly, so no getters are needed. A null msg is left out of
 * the JSON by default.
 */
package com.zennevio.atmos_jsbridge_enhanced;

/**
 * 插件回传结果的基类，Gson 序列化为 {"code":"0"}；失败时 {"code":"1","msg":"..."}
 */
public class BaseResult {
    private String code;
    private String msg;

    public BaseResult(String code) {
        this.code = code;
    }

    public BaseResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
