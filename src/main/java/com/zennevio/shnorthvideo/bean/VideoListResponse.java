/*
 * BaseResponse subtype whose data holds one VideoListData; data has no setter.
 */
package com.zennevio.shnorthvideo.bean;

public class VideoListResponse extends BaseResponse {

    private VideoListData data;

    public VideoListData getData() {
        return data;
    }
}
