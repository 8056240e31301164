package com.elnera.util;

import android.app.Activity;
import android.content.Intent;

import com.elnera.app.MyApplication;
import com.elnera.yysk.R;

/** Shares the invite link through the system's share sheet. */
public class ShareUtil {
    /**
     * onActivityResult matches this code to tell the chooser's result apart from other results.
     */
    public static final int REQUEST_SHARE = 101;
    private final Activity activity;

    public ShareUtil(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The link carries this user's invite code.
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_msg)
                + " http://www.invite.example/r/" + CommonUtil.getInviteCode(activity));
        activity.startActivityForResult(Intent.createChooser(send, activity.getString(R.string.share_go)),
                REQUEST_SHARE);
    }

    /** The share sheet has closed: no share is running any more. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            // Reset whenever the chooser returns, even on cancel, because resultCode is not
            // checked.
            MyApplication.getInstance().WHAT_SDK = 0;
        }
    }
}
