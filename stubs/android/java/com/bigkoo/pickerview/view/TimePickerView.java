// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view): a DatePickerDialog
// opened on today; OK reports the chosen day (00:00) to the listener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final int submitColor, cancelColor;
    private DatePickerDialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, int submitColor, int cancelColor) {
        this.context = context;
        this.listener = listener;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
    }

    public void show() {
        Calendar today = Calendar.getInstance();
        dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(year, month, day);
            // Here v is the platform DatePicker, whereas Android-PickerView passes the view given
            // to show(View), which is null after a plain show().
            listener.onTimeSelect(chosen.getTime(), view);
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.show();
        if (submitColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
        }
        if (cancelColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
