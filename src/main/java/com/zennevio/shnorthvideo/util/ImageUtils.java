/*
 * Starts image flows whose results arrive in onActivityResult: a Boxing single-image picker with
 * square crop, a UCrop crop screen, and the system camera writing to a timestamped JPEG in a DCIM
 * subfolder. Camera state is kept in static fields. onCreate must create cameraHelper before
 * takePhoto or getPhoto is called, and startCameraIntent records the latest output file.
 * startCamera tries the intent directly on M and later, and otherwise checks the camera on a
 * Boxing worker thread before launching. The boolean launchers return false without starting
 * anything when the camera, the folder or a handling activity is unavailable.
 */
package com.zennevio.shnorthvideo.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.BoxingExecutor;
import com.bilibili.boxing.utils.BoxingFileHelper;
import com.bilibili.boxing.utils.BoxingLog;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.yalantis.ucrop.UCrop;
import com.zennevio.atmos_image.CameraHelper;
import com.zennevio.shnorthvideo.R;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 选择单张图片，带裁剪功能
 */
public class ImageUtils {
    /**
     * Null until onCreate runs. takePhoto dereferences it without a check, so calling takePhoto
     * first throws NullPointerException.
     */
    private static CameraHelper cameraHelper;

    public static boolean chooseSingleImageCrop(Activity activity, int requestCode) {
        final String dir = BoxingFileHelper.getCacheDir(activity);
        // Without a cache folder there is nowhere to write the crop, so no picker is opened.
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        final Uri destUri = new Uri.Builder()
                .scheme("file")
                .appendPath(dir)
                .appendPath(String.format(Locale.US, "%s.png", System.currentTimeMillis()))
                .build();
        BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)
                .withCropOption(new BoxingCropOption(destUri).aspectRatio(1, 1))
                 .withMediaPlaceHolderRes(R.drawable.ic_boxing_default_image);
        Boxing.of(config).withIntent(activity, BoxingActivity.class).start(activity, requestCode);
        return true;
    }

    /**
        * 裁剪图片
    * @param activity
    * @param sourceUri 图片Uri
    * @param destinationUri
    * @param requestCode
    */
    public static void cropPhoto(Activity activity, Uri sourceUri, Uri destinationUri, int requestCode) {
      // Free-style crop lets the user drag the frame's edges. The hidden bottom controls remove
      // the extra tools, and the toolbar takes the given opaque ARGB colour.
      UCrop uCrop = UCrop.of(sourceUri, destinationUri).useSourceImageAspectRatio();
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);
        options.withAspectRatio(1, 1);
        options.setHideBottomControls(true);
        options.setToolbarColor(0xFF3F51B5);
        uCrop.withOptions(options);
        uCrop.start(activity,requestCode);

    }

    /**
     *take photo
     */
    public static void takePhoto(Activity act,int requestCode){
        // Goes through CameraHelper with no fragment and the "/eShow" subfolder, and does not use
        // this class's own startCamera path.
        ImageUtils.cameraHelper.startCamera(act, null, "/eShow", requestCode);
    }


    public static boolean startCamera(final Activity activity, final Fragment fragment,final String subFolderPath,int requestCode) {
        // From M on, the camera intent is tried without probing the hardware. takePhotoSecure
        // reports startCameraIntent's result, and false when it throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean result = takePhotoSecure(activity, fragment, subFolderPath,requestCode);
            if (result) {
                return true;
            }
        }
        // The probe runs off the calling thread because Camera.open can block. It opens and
        // immediately releases the default camera, and any exception, such as the camera being in
        // use or absent, counts as unavailable.
        FutureTask<Boolean> task = BoxingExecutor.getInstance().runWorker(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    Camera camera = Camera.open();
                    camera.release();
                    return true;
                } catch (Exception e) {
                    BoxingLog.d("camera is not available.");
                    return false;
                }
            }
        });
        // task.get blocks the caller until the probe finishes. A null task, an interrupt or a
        // failed probe all end with false.
        if (task != null) {
            try {
                if (task.get()) {
                    return startCameraIntent(activity, fragment,subFolderPath, MediaStore.ACTION_IMAGE_CAPTURE,requestCode);
                }
            } catch (InterruptedException | ExecutionException e) {
                //camera check failed, treat as unavailable
            }
        }
        return false;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)//版本为4.2.2
    private static boolean takePhotoSecure(Activity activity, Fragment fragment,String subFolderPath,int requestCode) {
        boolean result = false;
        // Below API 17 nothing is launched and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                result = startCameraIntent(activity, fragment,subFolderPath, MediaStore.ACTION_IMAGE_CAPTURE,requestCode);
            } catch (ActivityNotFoundException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Both fields are overwritten each time startCameraIntent launches, so they always refer to
     * the most recent capture target.
     */
    private static File mOutputFile;//相机拍照文件
    private static String mSourceFilePath;

    private static boolean startCameraIntent(final Activity activity, final Fragment fragment, String subFolder, final String action,final int requestCode){
        // When the folder cannot be created, false is returned and no intent is launched.
        String path = BoxingFileHelper.getExternalDCIM(subFolder);
        try {
            //参数表示文件路径
            if (!BoxingFileHelper.createFile(path)) {
                return false;
            }
        } catch (ExecutionException | InterruptedException e) {
            BoxingLog.d("create file" + path + " error.");
            return false;
        }
        // The photo's file name is the launch time in milliseconds. Passing its Uri as
        // EXTRA_OUTPUT tells the camera app to write the full-size image there.
        mOutputFile = new File(path, System.currentTimeMillis() + ".jpg");
        mSourceFilePath = mOutputFile.getPath();
        final Intent intent = new Intent(action);
        Uri uri = getFileUri(activity.getApplicationContext(), mOutputFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(activity, fragment, intent,requestCode);
        } catch (ActivityNotFoundException exp) {
            return false;
        }
        return true;
    }

    private static Uri getFileUri(Context context, File outputFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()
                    + ".file.provider", mOutputFile);//7.0以上
        } else {
            return Uri.fromFile(outputFile);
        }
    }

    private static void startActivityForResult(Activity activity, Fragment fragment, final Intent intent,final int requestCode) throws ActivityNotFoundException {
        // With a fragment, the result goes to the fragment's onActivityResult rather than the
        // activity's.
        if (fragment == null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns null when onCreate has not run. Otherwise it returns whatever CameraHelper reports
     * for the last capture.
     */
    public static BaseMedia getPhoto() {
        BaseMedia baseMedia=null;
        if (cameraHelper != null) {
             baseMedia=cameraHelper.onActivityResult();
        }
        return baseMedia;
    }

    public static void onCreate(Bundle savedInstanceState) {
        // Replaces any earlier helper on each call and hands it the saved state bundle. Call this
        // before takePhoto or getPhoto.
        cameraHelper = new CameraHelper(savedInstanceState);
    }

    public static void onSaveInstanceState(Bundle outState) {
        // Forwards to the helper so it can store its state in the outgoing bundle. Nothing happens
        // before onCreate.
        if (cameraHelper != null) {
            cameraHelper.onSaveInstanceState(outState);
        }
    }
}
