/** Stand-in for XPopup's confirm listener (outside code no registry serves; see README). */
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {

    void onConfirm();
}
