package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elnera.stub.AppServer;
import com.elnera.ui.MainActivity;
import com.elnera.ui.UserModeActivity;
import com.elnera.yysk.R;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elnera.model.GuideTask;
import com.elnera.ui.PackageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /**
     * Null messages read as "null", so comparisons never throw.
     */
    private static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void recreatedMainRefreshesTheShownPages() throws Exception {
        storedUser();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> AppServer.log.contains("openApp"));
        // Recreated before the prefs change, so the new instance's pages must read the stored
        // balance when the tab is shown. 1250000 shows as "12.50".
        MainActivity ma = c.recreate().get();
        pref().setExchange("1250000");
        ma.findViewById(R.id.tab_exchange).performClick();
        assertEquals("12.50", ((TextView) ma.findViewById(R.id.shop_balance)).getText().toString());
    }

    @Test
    public void firstLaunchGetsUserAndShowsTabs() throws Exception {
        // With no stored user, the main screen finishes and hands over to UserModeActivity.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UserModeActivity.class.getName(), next.getComponent().getClassName());
        idleUntil(() -> AppServer.log.contains("openApp"));
        // A short idle after openApp lets its reply be handled before the next activity starts.
        idleFor(100);

        UserModeActivity um = Robolectric.buildActivity(UserModeActivity.class, next).setup().get();
        idleUntil(um::isFinishing);
        // The uid stored in the prefs is the server key of the newly registered user, whose device
        // id must match the stored one.
        AppServer.User u = AppServer.users.get(Integer.parseInt(pref().getUid()));
        assertEquals(pref().getDeviceId(), u.deviceId);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity ma = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleUntil(() -> u.inviteCode.equals(pref().getString("inviteCode", "")));
        assertFalse(ma.isFinishing());
        assertEquals("300000", pref().getTotal());
        assertEquals(u.account, pref().getUserName());

        ViewPager pager = ma.findViewById(R.id.pager);
        u.exchange = 1250000;
        pref().setExchange("1250000");
        ma.findViewById(R.id.tab_exchange).performClick();
        // Pager positions: home 0, exchange 1, duobao 2, me 4.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("12.50", ((TextView) ma.findViewById(R.id.shop_balance)).getText().toString());
        ma.findViewById(R.id.tab_me).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(pref().getUid(), ((TextView) ma.findViewById(R.id.me_uid)).getText().toString());

        ma.findViewById(R.id.tab_duobao).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.getString(R.string.duobao_guide), message(ShadowAlertDialog.getLatestAlertDialog()));
        int shown = ShadowDialog.getShownDialogs().size();
        ma.findViewById(R.id.tab_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        ma.findViewById(R.id.tab_duobao).performClick();
        // The duobao guide shows on the first visit only. A second visit adds no dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterLaunchAndResumeRefreshProfile() throws Exception {
        AppServer.User u = storedUser();
        u.total = 700000;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> pref().getTotal().equals("700000"));
        // 700000 shows as "7.00". A pause and resume fetches the profile again.
        assertEquals("7.00", ((TextView) c.get().findViewById(R.id.home_total)).getText().toString());
        u.total = 800000;
        c.pause().resume();
        idleUntil(() -> pref().getTotal().equals("800000"));

        // Once the user is gone from the server, a resume clears the stored uid, shows the
        // server's message and finishes the screen.
        AppServer.users.remove(u.uid);
        c.pause().resume();
        idleUntil(() -> c.get().isFinishing());
        assertEquals("", pref().getUid());
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Filtered by message because other dialogs may be showing at launch.
     */
    private List<AlertDialog> updateDialogs() {
        List<AlertDialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && "new features".equals(message((AlertDialog) d))) list.add((AlertDialog) d);
        return list;
    }

    private void launchWithVersions(int latest, int min) throws Exception {
        AppServer.latestVersion = latest;
        AppServer.minVersion = min;
        AppServer.upgradeMessage = "new features";
        AppServer.dlurl = "http://127.0.0.1/app.apk";
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> AppServer.log.contains("checkVersion"));
        // The idle after checkVersion lets its reply arrive and the dialog appear.
        idleFor(200);
    }

    @Test
    public void versionCheckShowsUpgradeDialog() throws Exception {
        storedUser();
        // A newer latest version with min 1 makes the upgrade optional: cancellable, with a cancel
        // button. Confirming opens dlurl.
        launchWithVersions(2, 1);
        AlertDialog d = updateDialogs().get(0);
        assertTrue(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertTrue(shadowOf(d).isCancelable());
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1/app.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionCheckForcedAndNone() throws Exception {
        storedUser();
        // min 2 forces the upgrade, with no cancel button and no cancelling. latest 1 is not newer
        // than the installed app, so no dialog shows.
        launchWithVersions(2, 2);
        AlertDialog d = updateDialogs().get(0);
        assertFalse(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(shadowOf(d).isCancelable());
        // Cleared so that the forced dialog from the first launch is not counted.
        ShadowDialog.reset();
        launchWithVersions(1, 1);
        assertTrue(updateDialogs().isEmpty());
    }

    @Test
    public void backGoesHomeThenExitDialog() throws Exception {
        AppServer.User u = storedUser();
        u.total = 1234567;
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> pref().getTotal().equals("1234567"));
        ma.findViewById(R.id.tab_invite).performClick();
        // Back on another tab returns to home. Back on home opens the exit dialog.
        ma.onBackPressed();
        assertEquals(R.id.tab_home, ((RadioGroup) ma.findViewById(R.id.tab_rg_menu)).getCheckedRadioButtonId());
        assertEquals(0, ((ViewPager) ma.findViewById(R.id.pager)).getCurrentItem());
        ma.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // 1234567 coins round to "12.35". The exit dialog shows the total unmasked.
        assertTrue(message(exit).contains("12.35"));
        assertFalse(message(exit).contains("***"));
        click(exit, DialogInterface.BUTTON_POSITIVE);
        // The positive button shares and leaves the dialog open. The negative one exits.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ma.isFinishing());
    }

    /**
     * Matches the message or the title, since some of these dialogs carry their text only in the
     * title.
     */
    private void waitForDialog(String text) throws Exception {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && (text.equals(message(ShadowAlertDialog.getLatestAlertDialog()))
                || text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
    }

    @Test
    public void firstRunInviteCodeThenNewcomerSteps() throws Exception {
        AppServer.User inviter = AppServer.newUser("another device");
        AppServer.User u = storedUser();
        // Times 0 marks a first run, which prompts for an invite code.
        pref().setTimes(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForDialog(app.getString(R.string.invite_input));
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(invite).getView()).setText(inviter.inviteCode);
        click(invite, DialogInterface.BUTTON_POSITIVE);
        waitForDialog("还有更多赚钱任务，每日轻松赚钱");
        assertEquals(inviter.inviteCode, u.inviter);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pkg = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageActivity.class.getName(), pkg.getComponent().getClassName());
        // Six steps: step 1 is marked done and step 2 is not.
        List<GuideTask> steps = (List<GuideTask>) pkg.getSerializableExtra("object");
        assertEquals(6, steps.size());
        assertEquals("1", steps.get(1).getState());
        assertEquals("0", steps.get(2).getState());
        Robolectric.buildActivity(PackageActivity.class, pkg).setup();
    }

    @Test
    public void newcomerRewardAndThreeDoneStepsOpenNoPackage() throws Exception {
        AppServer.User u = storedUser();
        // With an inviter and a mobile already set, the reward dialog replaces the invite prompt,
        // and the fetched steps open no package screen.
        u.inviter = AppServer.newUser("another device").inviteCode;
        u.mobile = "13800000000";
        pref().setTimes(0);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForDialog(app.getString(R.string.newcomer_reward));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("还有更多赚钱任务，每日轻松赚钱");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> AppServer.log.contains("newComerList"));
        idleFor(200);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
