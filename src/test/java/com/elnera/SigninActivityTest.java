package com.elnera;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

import com.elnera.stub.AppServer;
import com.elnera.ui.SigninActivity;
import com.elnera.util.CommonUtil;
import com.elnera.yysk.R;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SigninActivityTest extends AppTest {

    /**
     * Signed in means both the text and the grey background, never one alone.
     */
    private boolean greyed(SigninActivity a) {
        Button btn = a.findViewById(R.id.signin_btn);
        return btn.getText().toString().equals(a.getString(R.string.signin_arleady))
                && ((ColorDrawable) btn.getBackground()).getColor() == a.getColor(R.color.grey);
    }

    @Test
    public void signsInOnceADay() throws Exception {
        AppServer.User user = storedUser();
        // Signed in yesterday with a streak of 4, so today's sign-in makes 5.
        user.lastSign = LocalDate.now().minusDays(1).toString();
        user.signTimes = 4;
        SigninActivity a = Robolectric.buildActivity(SigninActivity.class, tapOnMain(R.id.home_signin_btn)).setup().get();
        assertFalse(greyed(a));
        a.findViewById(R.id.signin_btn).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.signin_success) + "\n" + a.getString(R.string.signin_continuetime) + "5"
                + a.getString(R.string.signin_continuetime1), ShadowToast.getTextOfLatestToast());
        assertTrue(greyed(a));

        // A second tap is answered locally: the log holds one signin only, and a new screen opens
        // greyed from the stored state.
        a.findViewById(R.id.signin_btn).performClick();
        idleFor(300);
        assertEquals(a.getString(R.string.signin_done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Collections.frequency(AppServer.log, "signin"));
        assertTrue(greyed(Robolectric.setupActivity(SigninActivity.class)));
    }

    @Test
    public void errMsgAnswerIsShownAndLeavesTheButton() throws Exception {
        AppServer.User user = storedUser();
        user.lastSign = LocalDate.now().toString(); // signed in today elsewhere; this device does not know
        SigninActivity a = Robolectric.setupActivity(SigninActivity.class);
        a.findViewById(R.id.signin_btn).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The server's error text is shown as is. The button stays active and today is not stored
        // as the sign date.
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
        assertFalse(greyed(a));
        assertFalse(pref().getString("signdate", "").equals(CommonUtil.formatDate(new Date())));
    }
}
