/*
 * Request body that pairs one user id with a list of play records. The constructor sets both, and
 * plain getters and setters read or replace them.
 */
package com.zennevio.shnorthvideo.bean;

import java.util.List;

public class AddPlayRecordRequest {

    private String userId;

    /**
     * The list reference is kept exactly as passed and is not copied.
     */
    private List<PlayRecord> playInfoList;

    public AddPlayRecordRequest(String userId, List<PlayRecord> playInfoList) {
        this.userId = userId;
        this.playInfoList = playInfoList;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<PlayRecord> getPlayInfoList() {
        return playInfoList;
    }

    public void setPlayInfoList(List<PlayRecord> playInfoList) {
        this.playInfoList = playInfoList;
    }
}
