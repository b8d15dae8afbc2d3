// Stand-in for XPopup's SimpleCallback (com.lxj.xpopup.interfaces): popup life-cycle callbacks,
// each a no-op until overridden. onBackPressed returns true to keep the popup (back consumed).
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {
    public void onShow(BasePopupView popupView) {
    }

    public void onDismiss(BasePopupView popupView) {
    }

    public boolean onBackPressed(BasePopupView popupView) {
        return false;
    }
}
