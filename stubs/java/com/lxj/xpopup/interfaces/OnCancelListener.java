/** Stand-in for XPopup's cancel listener (outside code no registry serves; see README). */
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {

    void onCancel();
}
