// Stand-in for Boxing's BoxingFileHelper (com.bilibili.boxing.utils): the picker's cache folder,
// the public DCIM folder, and folder creation on a worker thread.
package com.bilibili.boxing.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BoxingFileHelper {

    /** {external cache or cache}/boxing, or null when it can't be made. */
    public static String getCacheDir(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "boxing");
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
    }

    public static String getExternalDCIM(String subFolder) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return (TextUtils.isEmpty(subFolder) ? dcim : new File(dcim, subFolder)).getAbsolutePath();
    }

    /** Makes the folder {@code path} (and its parents); true when it exists afterwards. */
    public static boolean createFile(String path) throws ExecutionException, InterruptedException {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        FutureTask<Boolean> task = BoxingExecutor.getInstance().runWorker(() -> {
            File dir = new File(path);
            return dir.isDirectory() || dir.mkdirs();
        });
        return task != null && task.get();
    }
}
