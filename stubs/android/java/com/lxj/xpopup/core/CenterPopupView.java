// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup.core): the popup's layout sits in the
// middle of the window, 80% of its width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
        LayoutParams lp = (LayoutParams) implHolder.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = lp.rightMargin = getResources().getDisplayMetrics().widthPixels / 10;
    }
}
