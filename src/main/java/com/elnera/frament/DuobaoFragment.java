/*
 * Hosts an in-app web section that starts at the index URL from HttpUtil and shows the stored
 * exchange value in a header label. The WebViewClient keeps every navigation inside the WebView
 * and, after each page finishes, records its URL and refreshes the label. JavaScript alerts from
 * pages on the index page's host are replaced by a two-button dialog whose second button passes
 * the alert message to HttpUtil.get, while other hosts get the default alert. A header button
 * opens a popup menu to reload, open the order page or open the personal page, and downloads are
 * handed to an ACTION_VIEW intent.
 */
package com.elnera.frament;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnera.util.HttpUtil;
import com.elnera.yysk.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_duobao)
public class DuobaoFragment extends BaseFragment {
    @ViewInject(R.id.webview)
    private WebView mWebView;
    @ViewInject(R.id.lebi)
    private TextView lebitv;
    @ViewInject(R.id.moremenu)
    private LinearLayout moremenu;
    private String title;
    /**
     * Last URL requested through the menu or reported finished by the WebViewClient.
     */
    private String web_url;
    /**
     * Captured in onAttach and used for the alert dialog and the label text, so both need the
     * fragment attached.
     */
    private Context mContext;
    /**
     * Replaced by a new popup each time the menu opens; every menu item dismisses it before
     * acting.
     */
    private PopupWindow pop;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        web_url = HttpUtil.getUrlOneIndex(getActivity());// 加载默认页
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        mWebView.setBackgroundResource(R.color.white);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);// 可用JS
        mWebView.loadUrl(web_url);// 设置需要显示的网页
        mWebView.setWebViewClient(new DuobaoWebViewClient()); // 设置Web视图
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Alerts from any other host, or arriving while detached, fall back to the
                // platform's default handling.
                if (!isAppPage(url)) {
                    return super.onJsAlert(view, url, message, result);
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                Log.e("wq", "url=" + url);
                Log.e("wq", "message=" + message);
                View callbackview = LayoutInflater.from(mContext).inflate(
                        R.layout.dialog_single_view, null);
                dialog.setView(callbackview);
                // The first button only closes the dialog; the second passes the alert's message
                // text to HttpUtil.get.
                dialog.setPositiveButton("还没", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setNegativeButton("收到了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpUtil.get(message);
                    }
                });
                dialog.show();
                // Confirming right away lets the page's alert() call return at once, without
                // waiting for the dialog; returning true tells the WebView the alert was handled.
                result.confirm();
                return true;
            }
        });
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        // Shows the bare stored value; reloadData() later replaces it with the value prefixed by
        // the duobao_lebi string.
        this.lebitv.setText(getPref().getExchange());
        moremenu.setOnClickListener(this);
        return parentView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.moremenu:
                View parentview = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_duobao_more, null);
                // The fourth argument makes the popup focusable; the menu items inside route their
                // clicks back to this onClick.
                pop = new PopupWindow(parentview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                parentview.findViewById(R.id.more_menu1).setOnClickListener(this);
                parentview.findViewById(R.id.more_menu2).setOnClickListener(this);
                parentview.findViewById(R.id.more_menu3).setOnClickListener(this);
                pop.setTouchable(true);
                pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
                // Drops the popup below the header button, offset 10 pixels down.
                pop.showAsDropDown(v, 0, 10);
                break;
            case R.id.more_menu1:
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                // Reloads whatever page is showing, not necessarily web_url.
                mWebView.reload();
                break;
            case R.id.more_menu2:
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                web_url = HttpUtil.getUrlOneCarOrder(getActivity());
                mWebView.loadUrl(web_url);
                break;
            case R.id.more_menu3:
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                web_url = HttpUtil.getUrlOneMy(getActivity());
                mWebView.loadUrl(web_url);

                break;
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Compares hosts case-insensitively. A URL with no host, such as a data: URL, yields null and
     * returns false, as does a null URL or a detached fragment.
     */
    private boolean isAppPage(String url) {
        if (url == null || getActivity() == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String homeHost = Uri.parse(HttpUtil.getUrlOneIndex(getActivity())).getHost();
        return host != null && host.equalsIgnoreCase(homeHost);
    }

    /**
     * Guarded by the label's null check; called after each finished page so the label follows the
     * stored value.
     */
    public void reloadData() {
        if (lebitv != null) {
            lebitv.setText(mContext.getString(R.string.duobao_lebi) + getPref().getExchange());
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {

            // Any download link is opened through an ACTION_VIEW intent instead of being saved by
            // the WebView.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    // 复写网页浏览客户端
    class DuobaoWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Records the finished page's URL, including pages reached through in-page links.
            web_url = url;
            reloadData();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps every link inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }
    }
}
