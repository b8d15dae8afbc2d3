/*
 * BaseResponse subtype whose data is a single String with no setter.
 */
package com.zennevio.shnorthvideo.bean;

public class UploadImageResponse extends BaseResponse {

    private String data;

    public String getData() {
        return data;
    }
}
