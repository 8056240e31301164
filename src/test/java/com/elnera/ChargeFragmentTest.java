package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnera.stub.AppServer;
import com.elnera.ui.BindMobileActivity;
import com.elnera.ui.ExchangeActivity;
import com.elnera.ui.WebActivity;
import com.elnera.util.HttpUtil;
import com.elnera.yysk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the exchange screen opened from the main shop tab against the stub AppServer. Every
 * balance is in coins, and 100000 coins show as 1 yuan.
 */
public class ChargeFragmentTest extends AppTest {
    private ExchangeActivity exchange;

    /**
     * The coins and mobile go to both the server user and the prefs before the activity is built,
     * because the screen shows the stored values when it is set up.
     */
    private AppServer.User user(long coins, String mobile) {
        AppServer.User u = storedUser();
        u.exchange = coins;
        u.mobile = mobile;
        pref().setExchange(String.valueOf(coins));
        pref().setMobile(mobile);
        exchange = Robolectric.buildActivity(ExchangeActivity.class, tapOnMain(R.id.shop_exchange_btn)).setup().get();
        return u;
    }

    private TextView view(int id) {
        return exchange.findViewById(id);
    }

    /** Fills the form and taps the exchange button; answers the toast it shows, if any. */
    private String request(int amountButtonId, String phone, String pwd) {
        ((RadioGroup) exchange.findViewById(R.id.chargetype_group)).check(amountButtonId);
        view(R.id.uid_edit).setText(phone);
        view(R.id.lezhuan_password_edit).setText(pwd);
        // Cleared so that a toast from an earlier request is not taken for this one. A null answer
        // means the tap showed no toast.
        ShadowToast.reset();
        view(R.id.sure_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String title(AlertDialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }

    @Test
    public void exchangesPhoneCredit() throws Exception {
        // 5000000 coins shows "50.00". A 30 yuan exchange costs 3000000, which leaves 2000000,
        // shown as "20.00".
        AppServer.User u = user(5000000, "13800000000");
        assertEquals(exchange.getString(R.string.exchange_balance, "50.00"), view(R.id.exchange_balance).getText().toString());
        assertEquals("13800000000", view(R.id.uid_edit).getText().toString());
        assertNull(request(R.id.chargetype_30, "13800000000", "123456"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(exchange.getString(R.string.charge_before_title), title(confirm));
        assertTrue(String.valueOf(shadowOf(confirm).getMessage()).contains("30元"));
        click(confirm, DialogInterface.BUTTON_NEGATIVE); // "sure" is the first button
        // The exchange is answered asynchronously, so the test waits for the result dialog's title
        // instead of idling for a fixed time.
        idleUntil(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals(exchange.getString(R.string.exchange_result_line1)));
        assertEquals(2000000, u.exchange);
        assertEquals("2000000", pref().getExchange());
        assertEquals(exchange.getString(R.string.exchange_balance, "20.00"), view(R.id.exchange_balance).getText().toString());
        assertEquals("", view(R.id.uid_edit).getText().toString());
        assertEquals("", view(R.id.lezhuan_password_edit).getText().toString());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(HttpUtil.getUrlExchangeList(exchange), shadowOf(exchange).getNextStartedActivity().getStringExtra("url"));
        // the next exchange is checked against what is left
        assertEquals(exchange.getString(R.string.not_enouchlebi), request(R.id.chargetype_30, "13800000000", "123456"));
    }

    @Test
    public void refusesEachBadRequestAndOffersBinding() throws Exception {
        // 3000000 coins covers 30 yuan exactly but not 50. With no mobile, a request that passes
        // every check asks for binding instead of exchanging.
        AppServer.User u = user(3000000, "");
        // The checks run in this order: amount chosen (-1 clears the group), account not blank (a
        // lone space counts as blank), password given, balance enough.
        assertEquals(exchange.getString(R.string.charge_entertoexchange), request(-1, "13800000000", "123456"));
        assertEquals(exchange.getString(R.string.charge_uid_notnull), request(R.id.chargetype_30, " ", "123456"));
        assertEquals(exchange.getString(R.string.password_notnull), request(R.id.chargetype_30, "13800000000", ""));
        assertEquals(exchange.getString(R.string.not_enouchlebi), request(R.id.chargetype_50, "13800000000", "123456"));
        assertNull(request(R.id.chargetype_30, "13800000000", "123456"));
        AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(exchange.getString(R.string.bindmobile_detail), String.valueOf(shadowOf(bind).getMessage()));
        click(bind, DialogInterface.BUTTON_NEGATIVE);
        Intent next = shadowOf(exchange).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), next.getComponent().getClassName());
        // No exchange call may reach the server while no mobile is bound.
        assertFalse(AppServer.log.contains("exchange"));

        BindMobileActivity bm = Robolectric.buildActivity(BindMobileActivity.class, next).setup().get();
        ((TextView) bm.findViewById(R.id.mobile_edit)).setText("13900000000");
        bm.findViewById(R.id.bind_btn).performClick();
        idleUntil(bm::isFinishing);
        assertEquals("13900000000", u.mobile);
        assertEquals("13900000000", pref().getMobile());
        // Once a mobile is bound, the same request reaches the confirm dialog instead of the bind
        // prompt.
        request(R.id.chargetype_30, "13900000000", "123456");
        assertEquals(exchange.getString(R.string.charge_before_title), title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndForgotOpensPage() throws Exception {
        AppServer.User u = user(5000000, "13800000000");
        // The stub refuses this password. The toast appends the server's message, the balance
        // stays, and the password is left in place to correct.
        request(R.id.chargetype_30, "13800000000", "654321");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(exchange.getString(R.string.charge_fail) + "!\n密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(5000000, u.exchange);
        assertEquals("5000000", pref().getExchange());
        assertEquals("654321", view(R.id.lezhuan_password_edit).getText().toString());

        // With no server there is no message to append, so only the generic failure text shows,
        // and the stored balance is untouched.
        AppServer.stop();
        request(R.id.chargetype_30, "13800000000", "123456");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(exchange.getString(R.string.charge_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("5000000", pref().getExchange());

        view(R.id.forgetpassword).performClick();
        Intent web = shadowOf(exchange).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(HttpUtil.getUrlForgetPass(exchange), web.getStringExtra("url"));
        assertEquals(exchange.getString(R.string.forget_password), web.getStringExtra("title"));
    }
}
