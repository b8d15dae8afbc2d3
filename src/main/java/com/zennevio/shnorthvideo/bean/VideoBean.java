/*
 * Video metadata: id, title, URLs, creation time, source name, like flag, counters, dimensions,
 * ratio, category and creator. Serializable lets instances be written into Bundles or Intent
 * extras.
 */
package com.zennevio.shnorthvideo.bean;

import java.io.Serializable;

/**
 * Serializing also writes category and creator, so their types must be Serializable as well, or
 * writing a VideoBean that holds them fails.
 */
public class VideoBean implements Serializable {

    private int id;
    private String title;
    private String coverImageUrl;
    private String playUrl;
    private String downloadUrl;
    private String createTime;
    private String sourceName;
    private boolean liked;
    private int collectionCount;
    private int replyCount;
    private int playCount;
    private int width;
    private int height;
    private float ratio;
    private CategoryBean category;
    private CreatorBean creator;

    public VideoBean() {
    }

    /**
     * Sets only the three given strings. id, the counts, width and height stay 0, liked stays
     * false, and every other reference stays null.
     */
    public VideoBean(String title, String coverImageUrl, String playUrl) {
        this.title = title;
        this.coverImageUrl = coverImageUrl;
        this.playUrl = playUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSourceName() {
        return sourceName;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * liked, collectionCount, replyCount and ratio are the only fields with setters, so these are
     * what can change after construction.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * ratio is stored exactly as given; nothing here derives it from width and height or keeps the
     * three in step.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public CreatorBean getCreator() {
        return creator;
    }
}
