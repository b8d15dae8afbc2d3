// Stand-in for XPopup's ConfirmPopupView (com.lxj.xpopup.impl): a centred box built in code with a
// title, a message and cancel / confirm buttons; either button runs its listener, then dismisses.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * The box is built in code here, while the library's confirm popup inflates its box from a layout
 * resource that an app can swap for its own.
 */
public class ConfirmPopupView extends CenterPopupView {
    private final TextView tvTitle, tvContent;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelBtnText,
                            CharSequence confirmBtnText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        int pad = dp(20);
        LinearLayout llBox = new LinearLayout(context);
        llBox.setOrientation(LinearLayout.VERTICAL);
        llBox.setBackgroundColor(Color.WHITE);
        llBox.setPadding(pad, pad, pad, pad / 2);
        tvTitle = addText(llBox, title, 18);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvContent = addText(llBox, content, 15);
        tvContent.setPadding(0, pad / 2, 0, pad / 2);
        LinearLayout llButtons = new LinearLayout(context);
        llButtons.setGravity(Gravity.END);
        llBox.addView(llButtons);
        TextView tvCancel = addText(llButtons, cancelBtnText, 15);
        TextView tvConfirm = addText(llButtons, confirmBtnText, 15);
        tvCancel.setTextColor(Color.GRAY);
        tvConfirm.setTextColor(0xFF3587FF);
        tvCancel.setPadding(pad, pad / 2, pad, pad / 2);
        tvConfirm.setPadding(pad, pad / 2, 0, pad / 2);
        tvCancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        tvCancel.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        });
        tvConfirm.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            dismiss();
        });
        implHolder.addView(llBox);
    }

    public TextView getTitleTextView() {
        return tvTitle;
    }

    public TextView getContentTextView() {
        return tvContent;
    }

    private TextView addText(LinearLayout parent, CharSequence text, int sp) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(sp);
        parent.addView(tv);
        return tv;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
