/*
 * Outcomes a download popup reports through UpdateCallback.
 */
package com.zennevio.shnorthvideo.widget;

public enum UpdateCallbackResult {
    SUCCESS, FAILED, CANCEL
}
