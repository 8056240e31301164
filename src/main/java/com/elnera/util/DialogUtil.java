package com.elnera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button dialogs: the first button is the left (negative) one, the second the right
 * (positive) one, each with its listener.
 */
public class DialogUtil {

    private static AlertDialog show(Context ctx, String title, CharSequence msg, String negativeText, String positiveText,
                                    DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener,
                                    boolean close) {
        // A null listener still shows its button; tapping it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(msg)
                .setNegativeButton(negativeText, negativeListener).setPositiveButton(positiveText, positiveListener);
        // A null title leaves the dialog without a title.
        if (title != null) builder.setTitle(title);
        // The close button sits in the neutral slot with no listener, so tapping it dismisses the
        // dialog without running either side's listener.
        if (close) builder.setNeutralButton("×", null);
        // show() builds and displays the dialog in one step. The returned dialog lets callers
        // dismiss it later.
        return builder.show();
    }

    public static AlertDialog showDialog(Context ctx, String title, String msg, String negativeText, String positiveText,
                                         DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        return show(ctx, title, msg, negativeText, positiveText, negativeListener, positiveListener, false);
    }

    public static AlertDialog showNoTitleDialog(Context ctx, String msg, String negativeText, String positiveText,
                                                DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        return show(ctx, null, msg, negativeText, positiveText, negativeListener, positiveListener, false);
    }

    /** As showNoTitleDialog, plus a close button that only dismisses. */
    public static AlertDialog showNoTitleCloseDialog(Context ctx, CharSequence msg, String negativeText, String positiveText,
                                                     DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        return show(ctx, null, msg, negativeText, positiveText, negativeListener, positiveListener, true);
    }

    public static AlertDialog showSingleBtnDialog(Context ctx, String title, String msg, String btn,
                                                  DialogInterface.OnClickListener l) {
        // A single positive button; a null listener makes it only close the dialog.
        return new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton(btn, l).show();
    }
}
