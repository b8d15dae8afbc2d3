package com.zennevio.atmos_image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.BoxingFileHelper;
import com.bilibili.boxing.utils.BoxingLog;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Takes a photo with the system camera into a new file under DCIM, and keeps that file's path
 * across the host's recreation.
 */
public class CameraHelper {

    private static final String STATE_PATH = "com.zennevio.atmos_image.CameraHelper.path";
    private String sourceFilePath;

    public CameraHelper(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            sourceFilePath = savedInstanceState.getString(STATE_PATH);
        }
    }

    /**
     * Opens the camera for DCIM/subFolder/{millis}.jpg, shared through the app's
     * "{package}.file.provider"; the result goes to the fragment when one is given.
     */
    public void startCamera(Activity activity, Fragment fragment, String subFolder, int requestCode) {
        String dir = BoxingFileHelper.getExternalDCIM(subFolder);
        try {
            if (!BoxingFileHelper.createFile(dir)) {
                return;
            }
        } catch (ExecutionException | InterruptedException e) {
            BoxingLog.d("create file" + dir + " error.");
            return;
        }
        File outputFile = new File(dir, System.currentTimeMillis() + ".jpg");
        sourceFilePath = outputFile.getPath();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".file.provider", outputFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            if (fragment == null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            BoxingLog.d("no camera app.");
        }
    }

    /**
     * The photo of the last startCamera, or null if none was started.
     */
    public BaseMedia onActivityResult() {
        return sourceFilePath == null ? null : new BaseMedia(sourceFilePath);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_PATH, sourceFilePath);
    }
}
