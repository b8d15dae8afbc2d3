/*
 * String keys for stored settings and cached values. Every key except VIDEO_PATH is non-final, so
 * it can be reassigned at runtime.
 */
package com.zennevio.shnorthvideo.common;

public class SPKey {

    public static String TEMP_CATEGORY = "temp_category";
    public static String USER_ID = "user_id";
    public static String PHONE = "phone_no";
    public static String AUTO_LOGIN = "auto_login";
    public static String TEMP_USER = "temp_user";
    public static String TEMP_VIDEO_UPLOAD = "temp_video_upload";
    public static String POLICY = "policy";

    public static final String VIDEO_PATH = "videoPath";


}
