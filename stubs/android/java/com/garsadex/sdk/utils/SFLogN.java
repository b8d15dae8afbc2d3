// Stand-in for the VPN / security SDK's logger (com.garsadex.sdk.utils.SFLogN): android.util.Log.
package com.garsadex.sdk.utils;

import android.util.Log;

public class SFLogN {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error2(String tag, String msg, String detail) {
        Log.e(tag, msg + ": " + detail);
    }
}
