// Stand-in for GSYVideoPlayer's GSYVideoType (com.shuyu.gsyvideoplayer.utils): how players scale the
// picture (whole picture, or cropped to fill), and the render view kind (always a TextureView here).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    /** The whole picture, letter-boxed. */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    /** The picture fills the view, cropped at the edges. */
    public static final int SCREEN_TYPE_FULL = 4;
    public static final int TEXTURE = 0;

    private static int showType = SCREEN_TYPE_DEFAULT;

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getShowType() {
        return showType;
    }

    public static int getRenderType() {
        return TEXTURE;
    }
}
