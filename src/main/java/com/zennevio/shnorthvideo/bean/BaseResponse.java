/*
 * The common reply fields. Callers treat code 0 as success and show msg otherwise.
 */
package com.zennevio.shnorthvideo.bean;

public class BaseResponse {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
