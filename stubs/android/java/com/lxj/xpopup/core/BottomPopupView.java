// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup.core): the popup's layout sits at the
// bottom of the window, full width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
        ((LayoutParams) implHolder.getLayoutParams()).gravity = Gravity.BOTTOM;
    }
}
