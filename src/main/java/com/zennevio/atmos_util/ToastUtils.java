/*
 * Shows short or long toasts from text or a string resource, and custom toasts whose view comes
 * from a ToastAdapter. The resource form of toastCustom resolves the text first and then forwards
 * to the string form.
 */
package com.zennevio.atmos_util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT ).show();
    }

    public static void toastCustom(Context context, String msg, int lengthFlag, float lengthRatio, ToastAdapter adapter) {
        // Built on the application context rather than on the context passed in.
        Toast toast = new Toast(context.getApplicationContext());
        // The offset from the top is the screen height from DisplayUtils times lengthRatio,
        // truncated to int; a ratio of 0.2 with a height of 2000 gives 400.
        toast.setGravity(Gravity.TOP, 0, (int) (DisplayUtils.getScreenHeight(context) * lengthRatio));
        // Any lengthFlag other than Toast.LENGTH_LONG gives a short toast.
        toast.setDuration(Toast.LENGTH_LONG == lengthFlag ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(adapter.getView(msg));
        toast.show();
    }

    public static void toastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG ).show();
    }

    public static void toast(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT ).show();
    }

    public static void toastLong(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG ).show();
    }

    public static void toastCustom(Context context, int resId, int lengthFlag, float lengthRatio, ToastAdapter adapter) {
        toastCustom(context, context.getString(resId), lengthFlag, lengthRatio, adapter);
    }

    /**
     * Callers build a fresh view for each message, which toastCustom installs before showing the
     * toast.
     */
    public interface ToastAdapter {
        View getView(String msg);
    }
}
