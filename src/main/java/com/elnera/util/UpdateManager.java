package com.elnera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elnera.yysk.R;

/** The upgrade notice: "update" opens the download link; a forced upgrade can't be put off. */
public class UpdateManager {
    private final Context context;
    private final String message;
    private final String dlurl;
    private final boolean forced;

    public UpdateManager(Context context, String message, String dlurl, boolean forced) {
        this.context = context;
        this.message = message;
        this.dlurl = dlurl;
        this.forced = forced;
    }

    /**
     * A forced notice cannot be closed by back or by an outside tap, and it has no "later" button.
     * Tapping "update" still closes it, as AlertDialog buttons do.
     */
    public void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.update_title)
                .setMessage(message).setCancelable(!forced)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dlurl must be a URL that some app can view, otherwise startActivity
                        // throws ActivityNotFoundException.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dlurl)));
                    }
                });
        if (!forced) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        builder.show();
    }
}
