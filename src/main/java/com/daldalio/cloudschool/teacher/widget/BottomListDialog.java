/*
 * Bottom-sheet list popup built on the library's BottomListPopupView, using app layouts for the
 * sheet and for each menu row, with a cancel view that closes the sheet.
 */
package com.daldalio.cloudschool.teacher.widget;

import android.content.Context;

import com.lxj.xpopup.impl.BottomListPopupView;
import com.daldalio.cloudschool.teacher.R;

public class BottomListDialog extends BottomListPopupView {

    public BottomListDialog(Context context) {
        super(context, R.layout.layout_dialog_bottom_list, R.layout.list_item_dialog_menu);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
    }
}
