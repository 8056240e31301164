package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnera.stub.AppServer;
import com.elnera.ui.MainActivity;
import com.elnera.util.HttpUtil;
import com.elnera.yysk.R;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DuobaoTabTest extends AppTest {

    @Test
    public void duobaoTab() throws Exception {
        AppServer.User u = storedUser();
        u.exchange = 500000;
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab label is read from the prefs, so the test waits for the launch's profile refresh
        // to store the balance. The label shows raw coins, not yuan.
        idleUntil(() -> pref().getExchange().equals("500000"));
        ma.findViewById(R.id.tab_duobao).performClick();
        assertEquals(app.getString(R.string.duobao_lebi) + "500000",
                ((TextView) ma.findViewById(R.id.lebi)).getText().toString());
        WebView web = ma.findViewById(R.id.webview);
        assertEquals(HttpUtil.getUrlOneIndex(ma), shadowOf(web).getLastLoadedUrl());

        ma.findViewById(R.id.moremenu).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.more_menu2).performClick();
        // Picking a menu item closes the popup and loads that page in the same WebView.
        assertFalse(pop.isShowing());
        assertEquals(HttpUtil.getUrlOneCarOrder(ma), shadowOf(web).getLastLoadedUrl());

        // the page buys and alerts the address that confirms receipt
        String buy = AppServer.url("one/buy?item=1&uid=" + u.uid);
        // The page is fetched directly, since the shadow WebView runs no script. The "\\A"
        // delimiter reads the whole stream as one token.
        String html = new Scanner(new URL(buy).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher m = Pattern.compile("alert\\('([^']+)'\\)").matcher(html);
        assertTrue(m.find());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        JsResult result = new JsResult(r -> { });
        // An alert from another origin is left to default handling (false). Only an alert from the
        // buy page is taken over.
        assertFalse(chrome.onJsAlert(web, "http://other.example/", m.group(1), result));
        assertTrue(chrome.onJsAlert(web, buy, m.group(1), result));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Buying item 1 costs 100000 coins, so 500000 becomes 400000. The test waits on the
        // order's flag turning 1.
        idleUntil(() -> u.orders.get(0)[1] == 1);
        assertEquals(400000, u.exchange);
    }
}
