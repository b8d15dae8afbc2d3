/*
 * Lets the JavaScript side pick one gallery image, optionally cropped, and returns it compressed.
 * handler parses and keeps the Param and starts the chooser with request 22002. onActivityResult
 * later uses that stored Param to compress the picked image and send the result.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.image;

import android.app.Activity;
import android.content.Intent;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.google.gson.Gson;
import com.zennevio.atmos.image.AtmosImage;
import com.zennevio.atmos_jsbridge_enhanced.AtmosJsBridgeActivity;
import com.zennevio.atmos_jsbridge_enhanced.CallBackFunction;

/**
 * 选择图片插件
 */
public class ChooseImagePlugin extends BaseImagePlugin {

    /**
     * 入参
     */
    private Param param = null;

    public ChooseImagePlugin(AtmosJsBridgeActivity activity) {
        super(activity);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        super.handler(data, function);
        if (data != null) {
            // The parsed Param is kept in the field because onActivityResult, which runs later,
            // needs it for compression.
            param = new Gson().fromJson(data, Param.class);
            if (param == null) {
                callBackFailed("入参为空");
            } else if (param.isNeedCrop()) {
                AtmosImage.getInstance().chooseSingleImageCrop(activity, 22002);
            } else {
                AtmosImage.getInstance().chooseSingleImage(activity, 22002);
            }
        } else {
            callBackFailed("入参为空");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 22002 is handled; any other result sends nothing
        // back to the caller.
        if (resultCode == Activity.RESULT_OK) {
            if (22002 == requestCode) {
                BaseMedia baseMedia = AtmosImage.getInstance().getSingle(data);
                // compressMedia gives null when there is no picked image or it cannot be decoded;
                // sendResult then reports the missing parts as a failure.
                String[] strings = compressMedia(baseMedia, param);
                if (strings == null) {
                    // An empty array makes both values null, so sendResult reports them as
                    // missing.
                    strings = new String[2];
                }
                sendResult(strings[0], strings[1], baseMedia == null ? null : baseMedia.getPath());
            }
        }
    }

    @Override
    public String getPluginName() {
        return "chooseImage";
    }
}
