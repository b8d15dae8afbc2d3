// Stand-in for Boxing's IBoxingMediaLoader (com.bilibili.boxing.loader): an image loader that
// shows a file in an ImageView.
package com.bilibili.boxing.loader;

import android.widget.ImageView;

public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, String absPath, int width, int height);

    void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback);
}
