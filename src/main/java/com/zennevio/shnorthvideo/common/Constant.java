/*
 * Process-wide static fields: the application context set by init, plus the current user's profile
 * values and counters, readable and writable from anywhere.
 */
package com.zennevio.shnorthvideo.common;

import android.content.Context;

/**
 * The logged-in user's session, filled at login and by the profile screens.
 */
public class Constant {

    public static Context APP_CONTEXT;

    public static int USER_ID;
    public static String USER_NAME;
    public static String AVATAR_URL;
    public static int USER_SEX;
    public static int USER_AGE;
    public static String USER_BIRTH;
    public static String USER_PROFILE;
    public static String PROVINCE_CODE;
    public static String CITY_CODE;
    public static String CITY_LABEL;
    public static int BELIKE_COUNT;
    public static int FOCUS_COUNT;
    public static int FANS_COUNT;
    public static int VIDEO_COUNT;
    public static int LIKE_COUNT;

    public static void init(Context context) {
        // Keeps the application context rather than the passed one, so this static field never
        // holds an Activity. APP_CONTEXT stays null until init runs.
        APP_CONTEXT = context.getApplicationContext();
    }
}
