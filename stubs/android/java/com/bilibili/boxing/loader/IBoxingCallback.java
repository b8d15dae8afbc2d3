// Stand-in for Boxing's IBoxingCallback (com.bilibili.boxing.loader): outcome of loading an image.
package com.bilibili.boxing.loader;

public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
