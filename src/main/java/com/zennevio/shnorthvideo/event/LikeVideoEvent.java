/*
 * Pairs a liked flag with a video id; neither field has a getter.
 */
package com.zennevio.shnorthvideo.event;

public class LikeVideoEvent {

    private boolean liked;
    private int videoId;

    public LikeVideoEvent(boolean liked, int videoId) {
        this.liked = liked;
        this.videoId = videoId;
    }
}
