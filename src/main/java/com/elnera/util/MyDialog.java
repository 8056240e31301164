package com.elnera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.ui.MainActivity;
import com.elnera.yysk.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/** The main screen's prompts; those given a handler tell it what to show next. */
public class MyDialog {
    private final Context context;

    public MyDialog(Context context) {
        this.context = context;
    }

    public void showDuobaoGuide() {
        new AlertDialog.Builder(context).setMessage(R.string.duobao_guide)
                .setPositiveButton(R.string.hasknown, null).show();
    }

    public void showSingleShare() {
        new AlertDialog.Builder(context).setMessage(R.string.share_msg).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.share_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // context must be an Activity here; any other Context makes this cast
                        // throw.
                        new ShareUtil((Activity) context).show();
                    }
                }).show();
    }

    /** Newcomer reward notice; then the "more tasks" prompt. */
    public void showNewcomerReward(final Handler handler) {
        new AlertDialog.Builder(context).setMessage(R.string.newcomer_reward)
                .setPositiveButton(R.string.hasknown, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(MainActivity.SINGLE_SHARE);
                    }
                }).show();
    }

    /** Invite-code input: an accepted code leads to the "more tasks" prompt, skip or a refused code to the share checks. */
    public void showInputCode(final Handler handler) {
        final EditText input = new EditText(context);
        // Not cancelable, so Back cannot close it. Each button sends the handler a message, so the
        // next step always follows a choice.
        new AlertDialog.Builder(context).setTitle(R.string.invite_input).setView(input).setCancelable(false)
                .setNegativeButton(R.string.invite_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(MainActivity.SHOW_SHARE);
                    }
                })
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code is trimmed, and an empty one is still sent.
                        HttpUtil.requestInviter(context, input.getText().toString().trim(),
                                new Callback.CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            // Any errMsg key, even an empty one, means refused.
                                            // Without it the code counts as accepted.
                                            if (json.has("errMsg")) {
                                                Toast.makeText(context, json.getString("errMsg"), Toast.LENGTH_LONG).show();
                                                handler.sendEmptyMessage(MainActivity.SHOW_SHARE);
                                            } else {
                                                handler.sendEmptyMessage(MainActivity.SINGLE_SHARE);
                                            }
                                        } catch (JSONException e) {
                                            // An answer that is not JSON is treated like a refused
                                            // code.
                                            handler.sendEmptyMessage(MainActivity.SHOW_SHARE);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        // A network error also leads to the share checks, the same
                                        // as a skip.
                                        handler.sendEmptyMessage(MainActivity.SHOW_SHARE);
                                    }

                                    @Override
                                    public void onCancelled(CancelledException cex) {
                                    }

                                    @Override
                                    public void onFinished() {
                                    }
                                });
                    }
                }).show();
    }

    /**
     * code may be null, as createQRImage returns on failure. The image then stays empty.
     */
    public void showMyCode(String title, Bitmap code) {
        ImageView image = new ImageView(context);
        image.setImageBitmap(code);
        new AlertDialog.Builder(context).setTitle(title).setView(image)
                .setPositiveButton(R.string.hasknown, null).show();
    }
}
