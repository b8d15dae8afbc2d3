/*
 * Exposes the ImageBase image operations through one lazily created shared instance. Each one is
 * forwarded with its arguments unchanged to ImageHelper.getInstance(): the media loader getter,
 * plain and placeholder display, thumbnail and raw display, and library initialization. No state
 * is held besides the instance, so loading and caching behavior come from the helper.
 */
package com.zennevio.atmos.image;

import android.content.Context;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.zennevio.atmos_image.ImageBase;
import com.zennevio.atmos_image_glide.ImageHelper;

public class AtmosImage extends ImageBase {

    private static AtmosImage instance;

    private AtmosImage() {
    }

    /**
     * The lock is taken only while no instance exists, and the inner null test reuses an instance
     * made by a thread that held the lock first.
     */
    public static AtmosImage getInstance() {
        if (instance == null) {
            synchronized (AtmosImage.class) {
                if (instance == null) {
                    instance = new AtmosImage();
                }
            }
        }
        return instance;
    }

    @Override
    public IBoxingMediaLoader getLoader() {
        return ImageHelper.getInstance().getLoader();
    }

    @Override
    public void display(String filePath, ImageView iv) {
        ImageHelper.getInstance().display(filePath, iv);
    }

    @Override
    public void display(String filePath, ImageView iv, int placeholderRes, int errorRes) {
        ImageHelper.getInstance().display(filePath, iv, placeholderRes, errorRes);
    }

    @Override
    public void displayThumbnail(String filePath, ImageView iv, int targetWidth,
                                 int targetHeight, int needRoundPx) {
        ImageHelper.getInstance().displayThumbnail(filePath, iv, targetWidth, targetHeight, needRoundPx);
    }

    /**
     * callback is passed straight through. This class adds no callback handling.
     */
    @Override
    public void displayRaw(String filePath, ImageView iv, int targetWidth, int targetHeight, IBoxingCallback callback) {
        ImageHelper.getInstance().displayRaw(filePath, iv, targetWidth, targetHeight, callback);
    }

    @Override
    public void initFresco(Context context) {
        ImageHelper.getInstance().initFresco(context);
    }
}
