/*
 * A creator with an id, a name, an avatar URL and a followed flag. The flag is the only field with
 * a setter. FocusListResponse reuses these fields for its follow and fans rows.
 */
package com.zennevio.shnorthvideo.bean;

import java.io.Serializable;

public class CreatorBean implements Serializable {

    private int id;
    private String username;
    private String avatarUrl;
    private boolean followed;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
