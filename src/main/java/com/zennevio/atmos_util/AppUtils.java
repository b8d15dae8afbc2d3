/*
 * Small static helpers around the app's own package and install flow. appInstalled and
 * getVersionCode both ask the PackageManager and turn a NameNotFoundException into a plain result.
 * installApk builds a file URI that suits the running Android version and hands it to the system
 * installer through an ACTION_VIEW intent.
 */
package com.zennevio.atmos_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUtils {

    public static boolean appInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details. The call throws NameNotFoundException when
            // no package has this name, so reaching the next line means the package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Context context) {
        // loadLabel resolves the label resource for the current locale, and CharSequence is turned
        // into a String.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * -1 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Opens the installer for the file name in the folder path, through the
     * "<package>.file.provider" FileProvider from Android 7 on.
     */
    public static void installApk(Activity activity, String path, String name) {
        File file = new File(path, name);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".file.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // READ_URI_PERMISSION lets the installer read the content URI. NEW_TASK opens the
        // installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
