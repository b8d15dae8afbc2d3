/*
 * Screen size, status bar height and dp conversion, all read from the context's Resources.
 */
package com.zennevio.atmos_util;

import android.content.Context;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        // These are pixels for the current orientation, so width and height swap when the device
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Status bar height in px, 0 when the system does not name it.
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static float dpToPx(Context context, int dp) {
        // The result is not rounded; for example, 16 dp at density 2.0 gives 32.0 px, and at 1.5
        // it gives 24.0.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
