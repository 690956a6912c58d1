/** Stand-in for XPopup's list selection listener (outside code no registry serves; see README). */
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {

    void onSelect(int position, String text);
}
