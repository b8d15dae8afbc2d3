package com.zennevio.atmos_http;

/**
 * Result of a get/post, delivered on the main thread: the body parsed into T, or onFailed.
 */
public interface HttpCallback<T> {
    void onSuccess(T result);

    void onFailed();
}
