/*
 * Carries one int type, fixed at construction; its values are not defined here.
 */
package com.zennevio.shnorthvideo.event;

public class UserEvent {

    private int type;

    public UserEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
