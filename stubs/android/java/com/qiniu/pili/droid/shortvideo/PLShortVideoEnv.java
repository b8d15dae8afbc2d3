// Stand-in for Qiniu short-video's PLShortVideoEnv (com.qiniu.pili.droid.shortvideo): set-up of the
// recording/editing stand-ins; it keeps the application context, whose display rotation the
// recorder uses to orient its video.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.util.Log;

public class PLShortVideoEnv {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Log.i("PLShortVideoEnv", "short-video stand-in ready (MediaRecorder / MediaExtractor + MediaMuxer)");
    }

    static Context context() {
        return appContext;
    }
}
