package com.zennevio.atmos_image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.BoxingFileHelper;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

/**
 * Image picking, camera and crop flows, built on Boxing, the system camera and uCrop. Showing
 * images is left to the engine-specific subclass.
 */
public abstract class ImageBase {

    /**
     * Set only by onCreate, so takePhoto needs onCreate to run first.
     */
    private CameraHelper cameraHelper;

    public abstract IBoxingMediaLoader getLoader();

    public abstract void display(String filePath, ImageView iv);

    /**
     * Shows the image with placeholderRes while it loads and errorRes if it can't be loaded.
     */
    public abstract void display(String filePath, ImageView iv, int placeholderRes, int errorRes);

    public abstract void displayThumbnail(String filePath, ImageView iv, int targetWidth, int targetHeight, int needRoundPx);

    public abstract void displayRaw(String filePath, ImageView iv, int targetWidth, int targetHeight, IBoxingCallback callback);

    public abstract void initFresco(Context context);

    public void init(Context context) {
        initFresco(context);
    }

    public void chooseSingleImage(Activity activity, int requestCode) {
        Boxing.of(new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG))
                .withIntent(activity, BoxingActivity.class).start(activity, requestCode);
    }

    /**
     * The picked image is cut to 1:1 into a new PNG in the picker's cache folder; without that
     * folder nothing opens and false is returned.
     */
    public boolean chooseSingleImageCrop(Activity activity, int requestCode) {
        String dir = BoxingFileHelper.getCacheDir(activity);
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        Uri destUri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".png"));
        BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)
                .withCropOption(new BoxingCropOption(destUri).aspectRatio(1, 1));
        Boxing.of(config).withIntent(activity, BoxingActivity.class).start(activity, requestCode);
        return true;
    }

    /**
     * Lets the user pick a video with the system picker.
     */
    public void chooseVideo(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), requestCode);
    }

    public void takePhoto(Activity activity, int requestCode) {
        cameraHelper.startCamera(activity, null, "atmos", requestCode);
    }

    /**
     * The photo of the last takePhoto, or null if onCreate was never called.
     */
    public BaseMedia getPhoto() {
        return cameraHelper == null ? null : cameraHelper.onActivityResult();
    }

    public void cropPhoto(Activity activity, Uri sourceUri, Uri destinationUri, int requestCode) {
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);
        options.withAspectRatio(1, 1);
        options.setHideBottomControls(true);
        UCrop.of(sourceUri, destinationUri).withOptions(options).start(activity, requestCode);
    }

    /**
     * The image written by cropPhoto, or null without one.
     */
    public BaseMedia getCrop(Intent data) {
        Uri output = data == null ? null : UCrop.getOutput(data);
        return output == null ? null : new BaseMedia(output.getPath());
    }

    /**
     * The image picked by chooseSingleImage or chooseSingleImageCrop, or null without one.
     */
    public BaseMedia getSingle(Intent data) {
        List<BaseMedia> medias = Boxing.getResult(data);
        return medias == null || medias.isEmpty() ? null : medias.get(0);
    }

    /**
     * Call from the host's onCreate: the saved state brings back the path of a photo being taken.
     */
    public void onCreate(Bundle savedInstanceState) {
        cameraHelper = new CameraHelper(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (cameraHelper != null) {
            cameraHelper.onSaveInstanceState(outState);
        }
    }
}
