/*
 * Takes a photo for the JavaScript side and returns it compressed, with an optional crop step.
 * handler keeps the parsed Param and requests camera and storage permissions with 33003 (plain) or
 * 33004 (crop); onPermissionGranted then opens the camera with 22003 or 22004. A 22003 result is
 * compressed and sent at once, while a 22004 result goes to the cropper, whose 22005 result is
 * compressed and sent. The saved-state hooks pass their Bundle on to AtmosImage.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.google.gson.Gson;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

import java.io.File;

/**
 * 拍照插件
 */
public class TakePhotoPlugin extends BaseImagePlugin {

    /**
     * 权限
     */
    private final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * 入参
     */
    private Param param = null;

    public TakePhotoPlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        if (data != null) {
            // Stored in the field for onActivityResult, which runs only after the permission and
            // camera round trips.
            param = new Gson().fromJson(data, Param.class);
            if (param == null) {
                callBackFailed("入参为空");
            } else if (param.isNeedCrop()) {
                checkPermissions(33004, permissions);
            } else {
                checkPermissions(33003, permissions);
            }
        } else {
            callBackFailed("入参为空");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (22003 == requestCode) {
                // The captured photo is read back from AtmosImage, not from the returned Intent.
                BaseMedia photo = AtmosImage.getInstance().getPhoto();
                String[] strings = compressMedia(photo, param);
                if (strings == null) {
                    strings = new String[2];
                }
                sendResult(strings[0], strings[1], photo == null ? null : photo.getPath());
            } else if (22004 == requestCode) {
                BaseMedia photo = AtmosImage.getInstance().getPhoto();
                if (photo != null && photo.getPath() != null) {
                    // The same Uri is passed as both the input and the output of the crop. If the
                    // photo or its path is missing, nothing is started and no callback is sent.
                    Uri uri = Uri.fromFile(new File(photo.getPath()));
                    AtmosImage.getInstance().cropPhoto(activity, uri, uri, 22005);
                }
            } else if (22005 == requestCode) {
                // Unlike the 22003 case, the cropped media is taken from the returned Intent.
                BaseMedia cropPhoto = AtmosImage.getInstance().getCrop(data);
                String[] strings = compressMedia(cropPhoto, param);
                if (strings == null) {
                    strings = new String[2];
                }
                sendResult(strings[0], strings[1], cropPhoto == null ? null : cropPhoto.getPath());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AtmosImage.getInstance().onCreate(savedInstanceState);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // 33003 and 33004 are the permission requests issued by handler; each maps to the camera
        // request code that onActivityResult expects.
        switch (requestCode) {
            case 33003:
                AtmosImage.getInstance().takePhoto(activity, 22003);
                break;
            case 33004:
                AtmosImage.getInstance().takePhoto(activity, 22004);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AtmosImage.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public String getPluginName() {
        return "takePhoto";
    }
}
