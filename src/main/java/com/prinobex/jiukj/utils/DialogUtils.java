/*
 * Shows a modal confirmation dialog on the given activity with a fixed title, the caller's message
 * and optional confirm and cancel buttons.
 */
package com.prinobex.jiukj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prinobex.jiukj.R;

/**
 * File: DialogUtils.java
 * Description: 自定义弹出框
 */
public class DialogUtils {
    /**
     * 显示确认框
     */
    public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener onPositiveListener,
                                         DialogInterface.OnClickListener onNegativeListener) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setTitle("请确认");
        builder.setMessage(message);
        // Back press and outside taps cannot dismiss it, so only a button closes it.
        builder.setCancelable(false);
        // A null listener leaves that button out; with both null the dialog has no button and
        // cannot be dismissed by the user.
        if (onPositiveListener != null) {
            builder.setPositiveButton(R.string.si_confirm, onPositiveListener);
        }
        if (onNegativeListener != null) {
            builder.setNegativeButton(R.string.si_cancel, onNegativeListener);
        }
        builder.show();
    }
}
