/*
 * Builds and shows a modal alert in one call; the cancel button has no listener and only dismisses
 * it, while confirm runs onOk, which may also be null.
 */
package com.daldalio.cloudschool.teacher.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框
 */
public class AlterDialogUtil {

    /**
     * 带取消和确定按钮的提示，确定时执行 onOk
     */
    public static void showAlterDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", onOk)
                .show();
    }
}
