/*
 * Implements the image base on Glide as a lazily created, process-wide singleton. Plain display
 * loads a path straight into the view. Thumbnails are decoded at a fixed size and centre-cropped,
 * with optional rounded corners. Raw loads report their outcome to a Boxing callback. The loader
 * field adapts the thumbnail and raw calls to Boxing's loader interface, so the picker draws
 * through this same code.
 */
package com.zennevio.atmos_image_glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.zennevio.atmos_image.ImageBase;

/**
 * ImageBase on Glide. Its loader lets the Boxing picker show images with Glide too.
 */
public class ImageHelper extends ImageBase {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ImageHelper instance;

    /**
     * Forwards to this helper. Picker thumbnails never get rounded corners, because needRoundPx is
     * passed as 0.
     */
    private final IBoxingMediaLoader loader = new IBoxingMediaLoader() {
        @Override
        public void displayThumbnail(ImageView img, String absPath, int width, int height) {
            ImageHelper.this.displayThumbnail(absPath, img, width, height, 0);
        }

        @Override
        public void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback) {
            ImageHelper.this.displayRaw(absPath, img, width, height, callback);
        }
    };

    private ImageHelper() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance.
     */
    public static synchronized ImageHelper getInstance() {
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    @Override
    public IBoxingMediaLoader getLoader() {
        return loader;
    }

    @Override
    public void display(String filePath, ImageView iv) {
        Glide.with(iv).load(filePath).into(iv);
    }

    @Override
    public void display(String filePath, ImageView iv, int placeholderRes, int errorRes) {
        Glide.with(iv).load(filePath).placeholder(placeholderRes).error(errorRes).into(iv);
    }

    /**
     * Centre-cropped to the target size; corners rounded by needRoundPx when above 0.
     */
    @Override
    public void displayThumbnail(String filePath, ImageView iv, int targetWidth, int targetHeight, int needRoundPx) {
        // override makes Glide decode at the target size instead of the view's measured size.
        RequestBuilder<Drawable> request = Glide.with(iv).load(filePath).override(targetWidth, targetHeight);
        if (needRoundPx > 0) {
            // CenterCrop is listed before RoundedCorners, so the corners are cut on the already
            // cropped image.
            request = request.transform(new CenterCrop(), new RoundedCorners(needRoundPx));
        } else {
            // With needRoundPx at 0 or below, the image is only centre-cropped.
            request = request.centerCrop();
        }
        request.into(iv);
    }

    /**
     * Loads at most the target size and tells callback, if any, how the load ended.
     */
    @Override
    public void displayRaw(String filePath, ImageView iv, int targetWidth, int targetHeight, final IBoxingCallback callback) {
        Glide.with(iv).load(filePath).override(targetWidth, targetHeight).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onFail(e);
                }
                // Returning false lets Glide go on with its own failure handling, such as showing
                // an error drawable, after the callback runs.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.onSuccess();
                }
                // Returning false lets Glide still set the drawable on the view; the callback is
                // only notified.
                return false;
            }
        }).into(iv);
    }

    /**
     * Glide needs no set-up; kept for the engines that do.
     */
    @Override
    public void initFresco(Context context) {
    }
}
