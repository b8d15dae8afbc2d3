/*
 * Carries one read flag, fixed at construction and readable through isHasRead.
 */
package com.zennevio.shnorthvideo.event;

public class NoticeReadEvent {

    private boolean hasRead;

    public NoticeReadEvent(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public boolean isHasRead() {
        return hasRead;
    }
}
