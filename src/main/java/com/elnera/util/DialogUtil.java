package com.elnera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button dialogs: the first button is the left (negative) one, the second the right
 * (positive) one, each with its listener.
 */
public class DialogUtil {

    private static AlertDialog show(Context ctx, String title, CharSequence msg, String btn1, String btn2,
                                    DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2,
                                    boolean close) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(msg)
                .setNegativeButton(btn1, l1).setPositiveButton(btn2, l2);
        if (title != null) builder.setTitle(title);
        if (close) builder.setNeutralButton("×", null);
        return builder.show();
    }

    public static AlertDialog showDialog(Context ctx, String title, String msg, String btn1, String btn2,
                                         DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
        return show(ctx, title, msg, btn1, btn2, l1, l2, false);
    }

    public static AlertDialog showNoTitleDialog(Context ctx, String msg, String btn1, String btn2,
                                                DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
        return show(ctx, null, msg, btn1, btn2, l1, l2, false);
    }

    /** As showNoTitleDialog, plus a close button that only dismisses. */
    public static AlertDialog showNoTitleCloseDialog(Context ctx, CharSequence msg, String btn1, String btn2,
                                                     DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
        return show(ctx, null, msg, btn1, btn2, l1, l2, true);
    }

    public static AlertDialog showSingleBtnDialog(Context ctx, String title, String msg, String btn,
                                                  DialogInterface.OnClickListener l) {
        return new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton(btn, l).show();
    }
}
