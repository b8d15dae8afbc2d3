// Stand-in for Boxing's BoxingLog (com.bilibili.boxing.utils): debug log lines under the tag "boxing".
package com.bilibili.boxing.utils;

import android.util.Log;

public class BoxingLog {
    public static void d(String log) {
        Log.d("boxing", log);
    }
}
