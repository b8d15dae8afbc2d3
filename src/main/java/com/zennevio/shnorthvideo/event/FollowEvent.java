/*
 * Pairs an id with a followed flag, both fixed at construction and only readable.
 */
package com.zennevio.shnorthvideo.event;

public class FollowEvent {

    private int id;
    private boolean followed;

    public FollowEvent(int id, boolean followed) {
        this.id = id;
        this.followed = followed;
    }

    public int getId() {
        return id;
    }

    public boolean isFollowed() {
        return followed;
    }
}
