/*
 * Mutable record of an id, a user id, a video id, a record type and a duration. Every field but id
 * is public and also has a getter and setter, so either route changes the same value. Only id is
 * reachable solely through getId and setId.
 */
package com.zennevio.shnorthvideo.bean;

public class PlayRecord {

    private int id;
    public String userId;
    public String videoId;
    public String recordType;
    public int duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
