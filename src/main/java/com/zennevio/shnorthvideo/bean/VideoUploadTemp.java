/*
 * Keeps the details of a pending upload: category id, description, title, file path and an origin
 * type, all fixed at construction. Getters exist for every field except desc.
 */
package com.zennevio.shnorthvideo.bean;

public class VideoUploadTemp {

    private int categoryId;
    private String desc;
    private String title;
    private String path;
    private int originType;

    public VideoUploadTemp(int categoryId, String desc, String title, String path, int originType) {
        this.categoryId = categoryId;
        this.desc = desc;
        this.title = title;
        this.path = path;
        this.originType = originType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public int getOriginType() {
        return originType;
    }
}
