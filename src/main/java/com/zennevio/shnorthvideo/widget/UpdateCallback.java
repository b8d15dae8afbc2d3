package com.zennevio.shnorthvideo.widget;

/**
 * On SUCCESS, data is a Map with "path" and "name". On FAILED, data is null.
 */
public interface UpdateCallback {
    void onDataResult(UpdateCallbackResult result, Object data);
}
