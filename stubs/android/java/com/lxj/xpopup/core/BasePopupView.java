// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core): a dimmed overlay added to the
// activity's content view. show() inflates getImplLayoutId() into a holder (placed by
// CenterPopupView / BottomPopupView, capped at getMaxHeight()), runs onCreate() once, then onShow()
// and the callback once laid out; dismiss() removes it and runs onDismiss(), the callback and,
// with isDestroyOnDismiss, onDestroy(). Back and taps outside dismiss it as the options say.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lxj.xpopup.util.KeyboardUtils;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    protected final FrameLayout implHolder;
    private boolean created, showing;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) {
                dismiss();
            }
        });
        implHolder = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int max = BasePopupView.this.getMaxHeight();
                if (max > 0) {
                    int size = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED
                            ? max : Math.min(max, MeasureSpec.getSize(heightSpec));
                    heightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        implHolder.setClickable(true);
        addView(implHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** 0 = no cap. */
    protected int getMaxHeight() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public void onDestroy() {
    }

    protected void showSoftInput(View focusView) {
        KeyboardUtils.showSoftInput(focusView);
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                View impl = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), implHolder, false);
                LayoutParams lp = (LayoutParams) impl.getLayoutParams();
                if (lp.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                }
                implHolder.addView(impl);
            }
            onCreate();
        }
        implHolder.setTranslationY(popupInfo.offsetY);
        if (getParent() == null) {
            ViewGroup content = activityOf(getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showing = true;
        if (popupInfo.isRequestFocus) {
            setFocusableInTouchMode(true);
            requestFocus();
        }
        // onShow() and the callback run on the next frame with no opening animation. XPopup runs
        // them once its show animation has finished.
        post(() -> {
            if (!showing) {
                return;
            }
            onShow();
            if (showing && popupInfo.callback != null) {
                popupInfo.callback.onShow(this);
            }
            EditText editText = popupInfo.autoOpenSoftInput && popupInfo.autoFocusEditText ? firstEditText(implHolder) : null;
            if (showing && editText != null) {
                showSoftInput(editText);
            }
        });
        return this;
    }

    /**
     * The view is removed and onDismiss() runs at once, with no closing animation, which XPopup
     * plays before its own dismiss callbacks.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        KeyboardUtils.hideSoftInput(this);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
        if (popupInfo.callback != null) {
            popupInfo.callback.onDismiss(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            onDestroy();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                boolean handled = popupInfo.callback != null && popupInfo.callback.onBackPressed(this);
                // Back dismisses at once even while the soft keyboard is open. In the same case
                // XPopup first hides only the keyboard.
                if (!handled && popupInfo.dismissOnBackPressed) {
                    dismiss();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // still showing here means the activity's window went away without a dismiss()
        if (showing) {
            showing = false;
            onDestroy();
        }
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
