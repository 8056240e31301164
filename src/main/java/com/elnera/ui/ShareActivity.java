/*
 * Shows a task's detail page in a WebView and shares the task to the WeChat Moments feed through
 * the Umeng social service. onCreate reads the DataTask passed under the intent extra "object",
 * loads its info page and fills the shared controller with the task's title, details URL, summary
 * and icon. addWXPlatform and setShareContent read those fields, so they must run after them.
 * Tapping the download button posts the share, and a status code of 200 triggers sendShareBack to
 * report the task id to the server.
 */
package com.elnera.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.elnera.app.MyApplication;
import com.elnera.model.DataTask;
import com.elnera.util.HttpUtil;
import com.elnera.util.PkgUtil;
import com.elnera.yysk.R;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity {
	@ViewInject(R.id.download)
	private Button shareButton;
	@ViewInject(R.id.webview)
	private WebView mWebView;
	@ViewInject(R.id.guidelin)
	private LinearLayout guidelin;
	/**
	 * Task taken from the launching intent; its id, URLs, title, summary and icon feed both the
	 * web page and the share fields.
	 */
	private DataTask mTask;
	/**
	 * Download URL copied from the intent's task in onCreate.
	 */
	protected String apkUrl = "";
	private String web_url, share_title, share_url, share_content;
	/**
	 * Share controller that receives all share content in onCreate and performs the post in
	 * onClick.
	 */
	private UMSocialService mController;
	private UMImage mUmImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.taskdetail);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setBackgroundResource(R.color.white);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The extra must hold a DataTask; without it mTask is null and the next line throws.
		mTask = (DataTask) getIntent().getSerializableExtra("object");
		apkUrl = mTask.getDlurl();
		// The page URL is built from the task id, not from the task's details URL used for
		// sharing.
		web_url = HttpUtil.getUrlTastInfo(ShareActivity.this,
				String.valueOf(mTask.getId()));
		mWebView.loadUrl(web_url);

		mWebView.setWebViewClient(new ShareWebViewClient());
		shareButton.setOnClickListener(this);

		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mUmImage = new UMImage(ShareActivity.this, mTask.getIcoImg());

		share_title = mTask.getTitle();
		share_url = mTask.getDetailsUrl();
		share_content = mTask.getSummary();

		// Generic share settings; setShareContent below also gives the controller a Moments
		// content object with the same text, icon and URL.
		mController.setAppWebSite(share_url);
		mController.setShareContent(share_content);
		mController.setShareMedia(mUmImage);
		// Both calls read share_title and share_url, so they must follow the assignments above.
		addWXPlatform();
		setShareContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void addWXPlatform() {
		// Two handlers are registered: this one carries the title and target URL, and the second
		// is marked for the circle feed with setToCircle(true).
		UMWXHandler wxHandler = PkgUtil.initWechat(ShareActivity.this);
		wxHandler.setTitle(share_title);
		wxHandler.setTargetUrl(share_url);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = PkgUtil.initWechat(ShareActivity.this);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.download:// 分享
			// The marker 1 and the task id are stored on the application singleton before the
			// share is posted.
			MyApplication.getInstance().WHAT_SDK = 1;
			MyApplication.getInstance().taskId = String.valueOf(mTask.getId());
			// 分享到朋友圈
			mController.postShare(ShareActivity.this,
					SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int stCode,
								SocializeEntity entity) {
							// Only status 200 counts as success; any other code sends nothing to
							// the server.
							if (stCode == 200) {
								sendShareBack(String.valueOf(mTask.getId()));// 分享成功后向服务端发送数据。
							}

						}

					});
			break;
		default:
			break;
		}
	}

	public void sendShareBack(String taskId) {
		// Every callback is empty, so the outcome of the report is never shown or retried.
		HttpUtil.requestShareBack(this, taskId, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String str) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	public void setShareContent() {
		// Moments gets its own content object carrying the same summary, title, icon and details
		// URL as the generic share.
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(share_content);
		circleMedia.setTitle(share_title);
		circleMedia.setShareMedia(mUmImage);
		circleMedia.setTargetUrl(share_url);
		mController.setShareMedia(circleMedia);
	}

	/**
	 * Moves the bottom edge of bottomview to the header height plus the web view height, then
	 * shows the guide overlay; both heights are zero before layout has run.
	 */
	private void showGuideView() {
		int webheight = findViewById(R.id.head).getHeight()
				+ mWebView.getHeight();
		View bottomview = findViewById(R.id.bottomview);
		bottomview.setBottom(webheight);
		guidelin.setVisibility(View.VISIBLE);
	}

	class ShareWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
}
