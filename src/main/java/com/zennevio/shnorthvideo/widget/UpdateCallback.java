package com.zennevio.shnorthvideo.widget;

/**
 * On SUCCESS, obj is a Map with "path" and "name". On FAILED, obj is null.
 */
public interface UpdateCallback {
    void onDataResult(UpdateCallbackResult updateCallbackResult, Object obj);
}
