/*
 * BaseResponse subtype whose data holds one VideoBean; data has no setter.
 */
package com.zennevio.shnorthvideo.bean;

public class GetVideoDetailResponse extends BaseResponse {

    private VideoBean data;

    public VideoBean getData() {
        return data;
    }
}
