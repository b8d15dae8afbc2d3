/*
 * Reports whether an app is installed by asking PackageManager for its package info. A
 * NameNotFoundException is treated as absent.
 */
package com.zennevio.shnorthvideo.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtils {

    public static boolean isWechatExist(Context context) {
        return isSpecialApplInstalled(context, "com.tencent.mm");
    }

    public static boolean isSpecialApplInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for basic info only; any returned result counts as installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
