// Stand-in for XPopup's OnCancelListener (com.lxj.xpopup.interfaces): the cancel button of asConfirm.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
