/*
 * Shows one task's details and lets the user share it. initData reads the task, an optional-state
 * response and an rid from the launching intent. bindData then fills the reward labels, loads the
 * task URL into a WebView and wires every click listener. The share button calls setShareInfo,
 * which stores the task as currentTask, enables platforms from its share types and opens the
 * bottom bar. The friend and wall entries then either show a confirm tip or go straight to
 * shareToPlatform, which fetches a short URL and passes title, image and link to ShareUtils. The
 * fields selected, shareToWall and shareTipVisible carry the tip's state between listeners and
 * across configuration changes.
 */
package com.dalrozo.vj.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.model.OptionalResp;
import com.dalrozo.vj.model.QdiData;
import com.dalrozo.vj.net.RequestClient;
import com.dalrozo.vj.listener.ActivityCallback;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapCommonUtils;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapDisplayConfig;
import com.dalrozo.vj.utils.ActivityHelper;
import com.dalrozo.vj.utils.ImageLoader;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.utils.SdkSettings;
import com.dalrozo.vj.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 任务详情类
 */
public class TaskInfoActivity extends BaseActivity implements ActivityCallback {
	private WebView webView;
	private TextView shareRevenue;
	private TextView browserReward;
	private TextView shareButton;
	private RelativeLayout backLayout;
	private TextView titleView;
	private TextView shareUnitView;
	private TextView unitView;
	private TextView incrementView;
	private LinearLayout incrementLayout;
	private RelativeLayout shareTipClose;
	private LinearLayout shareTipSelect;
	private ImageView shareTipSelectImg;
	private TextView shareTipShare;
	private TextView shareTipCancel;
	private RelativeLayout shareTipLayout;
	private boolean initialized = false;
	/**
	 * Checkbox state of the share tip; when the tip is closed, cancelled or used to share, true
	 * turns the tip off in SdkSettings and false keeps it on.
	 */
	private boolean selected = false;
	/**
	 * Set by the wall or friend entry so the tip's share button knows which platform to send
	 * currentTask to.
	 */
	private boolean shareToWall = false;
	/**
	 * Remembers whether the tip is open so bindData can restore it after onConfigurationChanged
	 * re-inflates the layout.
	 */
	private boolean shareTipVisible = false;
	public RelativeLayout friendLayout;
	public RelativeLayout wallLayout;
	public RelativeLayout bottomLayout;
	public RelativeLayout sinaWeiboLayout;
	private ImageView friendIcon;
	private ImageView wallIcon;
	private ImageView sinaWeiboIcon;
	public TextView shareCancel;
	/**
	 * Launching intent, kept so the weibo entry can retarget it to WeiBoShareActivity; the extras
	 * already on it travel along with the added ones.
	 */
	private Intent intent;
	private QdiData qdiData;

	/**
	 * Must be present in the launching intent, since bindData reads its state with no null check.
	 */
	private OptionalResp optionalResp;
	private String rid;
	/**
	 * 当前分享到的任务.
	 */
	QdiData currentTask;
	private ActivityHelper activityHelper;

	/**
	 * Views are looked up by name through ResUtils. This runs from initView and again from
	 * onConfigurationChanged, because setContentView replaces every view and the old references
	 * would point at detached views.
	 */
	private void initViews() {
		webView = (WebView) findViewById(ResUtils.getViewId(this, "webview"));
		shareRevenue = (TextView) findViewById(ResUtils.getViewId(this, "share_reveune"));
		browserReward = (TextView) findViewById(ResUtils.getViewId(this, "browser_reward"));
		shareButton = (TextView) findViewById(ResUtils.getViewId(this, "share"));
		backLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this, "back"));
		titleView = (TextView) findViewById(ResUtils.getViewId(this, "title"));
		shareUnitView = (TextView) findViewById(ResUtils.getViewId(this, "shareunit"));
		unitView = (TextView) findViewById(ResUtils.getViewId(this, "unit"));
		incrementView = (TextView) findViewById(ResUtils.getViewId(this, "increment"));
		incrementLayout = (LinearLayout) findViewById(ResUtils.getViewId(this, "increment_l"));
		shareTipClose = (RelativeLayout) findViewById(ResUtils.getViewId(this, "sharetip_close"));
		shareTipSelect = (LinearLayout) findViewById(ResUtils.getViewId(this, "sharetip_select"));
		shareTipSelectImg = (ImageView)findViewById(ResUtils.getViewId(this, "sharetip_selectimg"));
		shareTipShare = (TextView) findViewById(ResUtils.getViewId(this, "sharetip_share"));
		shareTipCancel = (TextView) findViewById(ResUtils.getViewId(this, "sharetip_cancel"));
		shareTipLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this, "sharetip"));
		friendLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this, "friend"));
		wallLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this, "wall"));
		bottomLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this, "bottom"));
		sinaWeiboLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this, "sinaweibo"));
		friendIcon = (ImageView) findViewById(ResUtils.getViewId(this, "friend_iv"));
		wallIcon = (ImageView) findViewById(ResUtils.getViewId(this, "wall_iv"));
		sinaWeiboIcon = (ImageView) findViewById(ResUtils.getViewId(this, "sinaweibo_iv"));
		shareCancel = (TextView) findViewById(ResUtils.getViewId(this, "share_cancel"));
	}

	@Override
	public int getLayoutId() {
		// onConfigurationChanged inflates the same layout name, so the two must stay in sync.
		return ResUtils.getLayoutId(this, "vj_activity_taskinfo");
	}

	@Override
	public void initView() {
		initViews();
	}

	/**
	 * 绑定数据.
	 */
	private void bindData() {
		// The unit comes from a static field on QdiActivity; when it is null both unit labels keep
		// their layout text.
		if (QdiActivity.unit != null) {
			shareUnitView.setText(QdiActivity.unit);
			unitView.setText(QdiActivity.unit + "/" + "次");
		}

		titleView.setText("任务详情");
		if (qdiData != null) {
			String shareType = qdiData.getShareType();
			String shareState = qdiData.getShareState();
			// Label choice: shareType "0" shows no rewards and the friendly-forward text.
			// Otherwise shareState "0" is a first share with rewards and an optional increment,
			// and "1" is a repeat share without one. Any other shareState leaves the labels as
			// laid out.
			if (shareType.equals("0")) {
				this.shareRevenue.setText("");
				this.browserReward.setText("");
				this.shareButton.setText("友情转发");
				this.incrementLayout.setVisibility(View.GONE);
			} else if (shareState.equals("0")) { // 第一次分享
				this.shareRevenue.setText(qdiData.getShareRevenue());
				this.browserReward.setText(qdiData.getBrowserReward());
				this.shareButton.setText("立即转发");
				// A null increment leaves the increment row's visibility untouched, "0" hides it,
				// and any other value, e.g. "5", is shown as given.
				if (qdiData.getIncrement() != null) {
					if (qdiData.getIncrement().equals("0")) {
						this.incrementLayout.setVisibility(View.GONE);
					} else {
						this.incrementLayout.setVisibility(View.VISIBLE);
						this.incrementView.setText(qdiData.getIncrement());
					}
				}
			} else if (shareState.equals("1")) { // 多次分享
				this.shareRevenue.setText(qdiData.getShareRevenue());
				this.browserReward.setText(qdiData.getBrowserReward());
				this.shareButton.setText("再分享");
				this.incrementLayout.setVisibility(View.GONE);
			}

			// Fits wide pages to the screen, with zoom and JavaScript on, before loading the
			// trimmed task URL.
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			this.webView.requestFocusFromTouch();
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			this.webView.loadUrl(qdiData.getUrl().trim());
			
			// 设置Web视图
			this.webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (!webView.getSettings().getLoadsImagesAutomatically()) {
						webView.getSettings().setLoadsImagesAutomatically(true);
					}
				}

			});
		}

		// Only flips the checkbox image and selected; the preference is written later, when the
		// tip closes.
		shareTipSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selected) {
					shareTipSelectImg.setImageDrawable(getResources()
							.getDrawable(ResUtils.getDrawableId(TaskInfoActivity.this, "vj_select_no")));
				} else {
					shareTipSelectImg.setImageDrawable(getResources()
							.getDrawable(ResUtils.getDrawableId(TaskInfoActivity.this, "vj_select_ok")));
				}
				selected = !selected;
			}
		});

		// Close and cancel behave the same: persist the tip preference from selected and hide the
		// tip without sharing.
		shareTipClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果进行了勾选，则以后不再提示开关为false;
				if (selected) {
					SdkSettings.setShowShareTip(false);

				} else {
					SdkSettings.setShowShareTip(true);
				}
				shareTipLayout.setVisibility(View.GONE);
				shareTipVisible = false;

			}
		});

		shareTipCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (selected) {
					SdkSettings.setShowShareTip(false);
				} else {
					SdkSettings.setShowShareTip(true);
				}
				shareTipLayout.setVisibility(View.GONE);
				shareTipVisible = false;
			}
		});

		// Persists the preference, hides the tip, then shares currentTask to the platform that the
		// opening entry recorded in shareToWall.
		shareTipShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 如果进行了勾选，则以后不再提示开关为false;
				if (selected) {
					SdkSettings.setShowShareTip(false);

				} else {
					SdkSettings.setShowShareTip(true);
				}

				shareTipLayout.setVisibility(View.GONE);
				
				shareTipVisible = false;

				if (shareToWall) {
					shareToPlatform(currentTask, "wall");
				} else {
					shareToPlatform(currentTask, "firend");
				}
			}
		});

		this.backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskInfoActivity.this.finish();
			}
		});

		/**
		 * 分享按钮监听
		 */
		this.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the bottom bar for this page's task; currentTask stays null until this has
				// run.
				setShareInfo(qdiData);
			}
		});

		/**
		 * 分享底部弹出框监听
		 */
		this.bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBottomBar();
			}
		});

		/**
		 * 分享到朋友圈监听
		 */
		this.friendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing unless setShareInfo enabled friend sharing on currentTask. With the
				// tip preference on, the tip opens with its checkbox image matching selected, and
				// sharing waits for the tip's share button. Otherwise sharing starts at once. The
				// bottom bar closes in both cases.
				if (currentTask.isFriendShareEnabled()) {
					if (SdkSettings.isShowShareTip()) {
						shareTipVisible = true;

						shareTipLayout.setVisibility(View.VISIBLE);
						shareToWall = false;
						if (selected)
							shareTipSelectImg.setImageDrawable(getResources()
									.getDrawable(ResUtils.getDrawableId(TaskInfoActivity.this, "vj_select_ok")));
						else
							shareTipSelectImg.setImageDrawable(getResources()
									.getDrawable(ResUtils.getDrawableId(TaskInfoActivity.this, "vj_select_no")));
					} else {
						shareTipLayout.setVisibility(View.GONE);
						shareTipVisible = false;
						shareToPlatform(currentTask, "firend");
					}
					hideBottomBar();
				}
			}
		});

		/**
		 * 分享到微信墙监听
		 */
		this.wallLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the friend entry, but gated on wall sharing, with shareToWall set
				// to true so the tip later sends to "wall".
				if (currentTask.isWallShareEnabled()) {
					if (SdkSettings.isShowShareTip()) {
						shareTipVisible = true;
						shareTipLayout.setVisibility(View.VISIBLE);
						shareToWall = true;
						if (selected)
							shareTipSelectImg.setImageDrawable(getResources()
									.getDrawable(ResUtils.getDrawableId(TaskInfoActivity.this, "vj_select_ok")));
						else
							shareTipSelectImg.setImageDrawable(getResources()
									.getDrawable(ResUtils.getDrawableId(TaskInfoActivity.this, "vj_select_no")));
					} else {
						shareTipLayout.setVisibility(View.GONE);
						shareTipVisible = false;
						shareToPlatform(currentTask, "wall");
					}
					hideBottomBar();
				}
			}
		});
		/**
		 * 分享到新浪微博
		 */
		this.sinaWeiboLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This entry is not gated on the weibo flag. It opens WeiBoShareActivity with
				// request code 5000, and onActivityResult closes this page if that screen returns
				// result 5000.
				intent.setClass(TaskInfoActivity.this, WeiBoShareActivity.class);
				intent.putExtra("data", qdiData);
				intent.putExtra("rid", rid);
				startActivityForResult(intent, 5000);
				hideBottomBar();
			}
		});

		/**
		 * 分享底部弹出框(取消)监听
		 */
		this.shareCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBottomBar();
			}
		});

		// Restores the tip after a configuration change. With the tip preference on, visibility
		// follows shareTipVisible; with it off, the layout's default applies.
		if (SdkSettings.isShowShareTip()) {
			if (shareTipVisible)
				shareTipLayout.setVisibility(View.VISIBLE);
			else
				shareTipLayout.setVisibility(View.GONE);
		}

		// 达到目标次数且本页位于顶层时打开用户信息页
		if (optionalResp.getState() != null && optionalResp.getState().equals("0")) {
			// When state is "0" and count reaches target, e.g. count "3" with target "3",
			// UserInfoActivity opens with request code 2000, but only while this page is the top
			// activity. bindData reruns on configuration changes, so this check repeats then. A
			// non-numeric count or target is logged and skipped.
			try {
				int number = Integer.parseInt(optionalResp.getCount());
				int target = Integer.parseInt(optionalResp.getTarget());
				if (number >= target) {
					if (isTopActivity(this, this.getClass().getName())) {
						Intent intent = new Intent();
						intent.setClass(TaskInfoActivity.this, UserInfoActivity.class);
						startActivityForResult(intent, 2000);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置当前分享任务并显示分享栏.
	 */
	public void setShareInfo(QdiData qdiData) {
		// currentTask must be set before handleShareType, which writes enable flags onto it. Flags
		// are set only for the types listed, so absent types keep whatever value the task already
		// held.
		this.currentTask = qdiData;
		ArrayList<Integer> shareTypes = qdiData.getShareTypes();
		if (shareTypes != null) {
			for (int i = 0; i < shareTypes.size(); i++) {
				handleShareType(shareTypes.get(i));
			}
		}
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理类型
	 */
	private void handleShareType(int shareType) {
		// Type 0 enables all three platforms without checking install state. The session and
		// timeline types enable friend and wall only when ShareUtils reports Wx installed, and
		// disable them otherwise. The Sina type enables weibo. Any other value changes nothing.
		switch (shareType) {
		case 0:
			currentTask.setWallShareEnabled(true);
			wallIcon.setImageResource(ResUtils.getDrawableId(this, "vj_wxwall"));
			currentTask.setFriendShareEnabled(true);
			friendIcon.setImageResource(ResUtils.getDrawableId(this, "vj_wx"));
			currentTask.setWeiboShareEnabled(true);
			sinaWeiboIcon.setImageResource(ResUtils.getDrawableId(this, "vj_sina_weibo_logo"));
			break;
		case IVJAPI.VJ_WX_Session:
			if (ShareUtils.isWxInstalled(this)) {
				currentTask.setFriendShareEnabled(true);
				friendIcon.setImageResource(ResUtils.getDrawableId(this, "vj_wx"));
			} else {
				currentTask.setFriendShareEnabled(false);
			}
			break;
		case IVJAPI.VJ_WX_Timeline:
			if (ShareUtils.isWxInstalled(this)) {
				currentTask.setWallShareEnabled(true);
				wallIcon.setImageResource(ResUtils.getDrawableId(this, "vj_wxwall"));
			} else {
				currentTask.setWallShareEnabled(false);
			}
			break;
		case IVJAPI.VJ_Sina:
			currentTask.setWeiboShareEnabled(true);
			sinaWeiboIcon.setImageResource(ResUtils.getDrawableId(this, "vj_sina_weibo_logo"));
			break;
		}
	}

	/**
	 * 隐藏底部分享栏.
	 */
	public void hideBottomBar() {
		bottomLayout.setVisibility(View.GONE);
	}

	/**
	 * 是否位于顶层activity
	 */
	private boolean isTopActivity(Context context, String name) {
		// Compares name with the class name of the top activity in the most recent task; a null
		// context or an empty name returns false.
		boolean state = false;
		if (context == null || TextUtils.isEmpty(name)) {
			return state;
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
			String topName = runningTaskInfos.get(0).topActivity.getClassName();
			if (name.equals(topName)) {
				state = true;
			}
		}
		return state;
	}

	@Override
	public void initData() {
		layoutReady = true;
		// Extras are read before bindData because it uses qdiData, optionalResp and rid.
		intent = getIntent();
		qdiData = (QdiData) intent.getSerializableExtra("qdidata");
		optionalResp = (OptionalResp) intent.getSerializableExtra("optional_resp");
		rid = intent.getStringExtra("rid");
		activityHelper = new ActivityHelper(this);
		bindData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-inflates the layout, looks up the new views and reruns bindData, which reloads the
		// page and rebinds every listener. The tip flags survive because they are fields.
		layoutReady = true;
		// 设置内容视图
		setContentView(ResUtils.getLayoutId(this, "vj_activity_taskinfo"));
		initViews();
		bindData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the child's result code, not the request code. Results 2000, 4000 and 5000
		// each report 1000 to this page's caller and close it; any other result keeps the page
		// open.
		if (resultCode == 2000) {
			setResult(1000);
			finish();
		} else if (resultCode == 4000) {
			setResult(1000);
			finish();
		} else if (resultCode == 5000) {
			setResult(1000);
			finish();
		}
	}

	/**
	 * 请求分享链接然后分享到平台
	 */
	private void shareToPlatform(final QdiData task, final String platform) {
		/*
		 * 延迟分享，先弹出在后台分享提示，然后请求后台返回链接，最后分享。 如果失败，则弹出失败提示。
		 */

		Toast.makeText(this, "分享操作正在后台进行", Toast.LENGTH_SHORT).show();
		// A short link is fetched for each share. The failure callback shows a retry toast, and it
		// is also reused for replies without data and for exceptions thrown while sharing.
		RequestClient requestClient = new RequestClient();
		requestClient.getShortUrl(this, task.getTaskId(),
				new RequestClient.ApiCallback<JSONObject>() {

					@Override
					public void onFailure(String error, String response) {
						Toast.makeText(TaskInfoActivity.this, "分享失败，请重新分享",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(JSONObject response, boolean cache) {

						BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
						bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
						bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(TaskInfoActivity.this));

						// A reply without a "data" object (a task the server no longer has) is a
						// failure.
						if (response.optJSONObject("data") == null) {
							onFailure(response.optString("result"), response.optString("msg"));
							return;
						}
						// 分享链接返回后，解析这个超级链接
						String shortUrl = response.optJSONObject("data").optString("shortUrl");
						// "wall" goes to the timeline share, with the title as an extra argument;
						// any other value, including "firend", goes to the friend share. The
						// message is the title, a fixed prompt line and the short link on separate
						// lines. The bitmap is loaded inside the try, so a load error also reaches
						// onFailure.
						if (platform.equals("wall")) {
							try {
								// 分享到微信墙
								ShareUtils.shareToWxTimeline(TaskInfoActivity.this,
										ImageLoader.getInstance(TaskInfoActivity.this).loadBitmap(task.getImageUrl()),
										task.getTitle() + "\n点击链接查看详情\n" + shortUrl,
										task.getTitle());
							} catch (Exception e) {
								e.printStackTrace();
								onFailure("-1", e.toString());
							}
						} else {
							// 分享到朋友圈.
							try {
								ShareUtils.shareToWxFriend(TaskInfoActivity.this,
										ImageLoader.getInstance(TaskInfoActivity.this).loadBitmap(task.getImageUrl()),
										task.getTitle() + "\n点击链接查看详情\n" + shortUrl);
							} catch (Exception e) {
								e.printStackTrace();
								onFailure("-1", e.toString());
							}
						}
					}
				});
	}

}
