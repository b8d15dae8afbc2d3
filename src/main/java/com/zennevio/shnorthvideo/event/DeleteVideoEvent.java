/*
 * Carries one video id, fixed at construction, with no getter.
 */
package com.zennevio.shnorthvideo.event;

public class DeleteVideoEvent {

    private int videoId;

    public DeleteVideoEvent(int videoId) {
        this.videoId = videoId;
    }
}
