// Stand-in for Boxing's BoxingConfig (com.bilibili.boxing.model.config): what the picker does
// (single image, optional crop) and its grid placeholder.
package com.bilibili.boxing.model.config;

import java.io.Serializable;

public class BoxingConfig implements Serializable {
    public enum Mode { SINGLE_IMG }

    private BoxingCropOption cropOption;
    private int mediaPlaceHolderRes;

    /** SINGLE_IMG is the only mode: the picker returns one image. */
    public BoxingConfig(Mode mode) {
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        this.cropOption = cropOption;
        return this;
    }

    public BoxingConfig withMediaPlaceHolderRes(int mediaPlaceHolderRes) {
        this.mediaPlaceHolderRes = mediaPlaceHolderRes;
        return this;
    }

    public BoxingCropOption getCropOption() {
        return cropOption;
    }

    public int getMediaPlaceHolderRes() {
        return mediaPlaceHolderRes;
    }
}
