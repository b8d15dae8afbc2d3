package com.zennevio.shnorthvideo.record.model;

/**
 * One local media file found by MediaUtils.
 */
public class MediaFile {

    private String path;

    public MediaFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
