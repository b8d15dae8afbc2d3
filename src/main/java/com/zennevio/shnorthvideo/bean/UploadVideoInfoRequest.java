/*
 * Write-only bundle of the upload metadata: category and creator ids, origin, description, title,
 * play, download and cover URLs, duration, width and height. It has no getters, so outside this
 * class its fields can be read only through reflection.
 */
package com.zennevio.shnorthvideo.bean;

public class UploadVideoInfoRequest {

    private int categoryId;
    private int createUserId;
    private String origin;
    private String desc;
    private String title;
    private String playUrl;
    private String downloadUrl;
    private String coverImageUrl;
    private int duration;
    private int width;
    private int height;

    public UploadVideoInfoRequest(int categoryId, int createUserId, String origin, String desc, String title, String playUrl, String downloadUrl, String coverImageUrl, int duration, int width, int height) {
        this.categoryId = categoryId;
        this.createUserId = createUserId;
        this.origin = origin;
        this.desc = desc;
        this.title = title;
        this.playUrl = playUrl;
        this.downloadUrl = downloadUrl;
        this.coverImageUrl = coverImageUrl;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }
}
