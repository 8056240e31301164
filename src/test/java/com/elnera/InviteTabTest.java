package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnera.app.MyApplication;
import com.elnera.stub.AppServer;
import com.elnera.ui.MainActivity;
import com.elnera.ui.RecordActivityOld;
import com.elnera.ui.SpreadActivity;
import com.elnera.ui.WebActivity;
import com.elnera.yysk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class InviteTabTest extends AppTest {

    /**
     * Joins the "url" and "order" extras so that one string checks both. A missing url reads
     * "null" and a missing order reads 0.
     */
    private String started(Class<?> cls) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i.getStringExtra("url") + i.getIntExtra("order", 0);
    }

    @Test
    public void inviteTab() throws Exception {
        AppServer.User u = storedUser();
        u.inviteSize = 6;
        u.inviteTotal = 200000;
        // the profile stored by an earlier launch shows when the tab is made
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The first launch must store the invite code before it is destroyed, so that the second
        // launch starts from the stored profile.
        idleUntil(() -> u.inviteCode.equals(pref().getString("inviteCode", "")));
        c.pause().stop().destroy();
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This holds only once an openApp entry sits past the log's first position.
        idleUntil(() -> AppServer.log.lastIndexOf("openApp") > 0);
        ma.findViewById(R.id.tab_invite).performClick();
        assertEquals(u.inviteCode, ((TextView) ma.findViewById(R.id.invitecode)).getText().toString());
        assertEquals(R.drawable.lv_2, shadowOf(((ImageView) ma.findViewById(R.id.userlv)).getDrawable())
                .getCreatedFromResId());
        // 200000 invite coins show as "2", in whole units of 100000.
        assertEquals("2", ((TextView) ma.findViewById(R.id.invitetotal)).getText().toString());
        assertEquals("6", ((TextView) ma.findViewById(R.id.invitepersonnum)).getText().toString());

        ma.findViewById(R.id.codelin).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(u.inviteCode, cm.getPrimaryClip().getItemAt(0).getText().toString());

        ma.findViewById(R.id.inviteimg).performClick();
        AlertDialog qr = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ID:" + u.uid, shadowOf(qr).getTitle().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) shadowOf(qr).getView()).getDrawable()).getBitmap();
        assertEquals(200, code.getWidth());

        ma.findViewById(R.id.invite_record).performClick();
        // Peeked, not taken, so that started() can still take the same intent and check it.
        Intent rec = shadowOf(app).peekNextStartedActivity();
        // "null2" means the record screen gets no url extra and order 2, which its WebView then
        // loads as the record page.
        assertEquals("null2", started(RecordActivityOld.class));
        RecordActivityOld ra = Robolectric.buildActivity(RecordActivityOld.class, rec).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) ra.findViewById(R.id.webview)).getLastLoadedUrl()
                .contains("page/record?order=2&uid=" + u.uid));
        ma.findViewById(R.id.userlv).performClick();
        assertTrue(started(WebActivity.class).contains("page/memberlvl"));
        ma.findViewById(R.id.invitelin).performClick();
        started(SpreadActivity.class);
        ma.findViewById(R.id.invitebtn).performClick();
        // The invite button sets WHAT_SDK to 3 before it opens the share chooser.
        assertEquals(3, MyApplication.getInstance().WHAT_SDK);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }
}
