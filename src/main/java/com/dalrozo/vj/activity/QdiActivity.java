/*
 * Shows the task list screen. It fetches tasks page by page from the server, puts filtered CPA
 * tasks ahead of regular tasks in a pull-to-refresh list, and opens a detail screen for the tapped
 * row. On Android 6.0 and later, initData needs phone and storage permissions before initContent
 * runs; initContent sets up the helpers, location and RequestClient, then calls bindData and
 * loadData in that order. Replies are parsed in the network callback into tasks, cpaTasks and
 * paging flags, and uiHandler then filters the list, reports exposure and refreshes the adapter. A
 * bottom sheet opened by selectTask shares the selected task to WeChat or Weibo, while a guide
 * overlay and a share tip each offer a checkbox, saved in SdkSettings, that stops them showing
 * again.
 */
package com.dalrozo.vj.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.a.TaskAdapter;
import com.dalrozo.vj.db.AdDatabase;
import com.dalrozo.vj.model.CpaTask;
import com.dalrozo.vj.model.OptionalResp;
import com.dalrozo.vj.model.QdiData;
import com.dalrozo.vj.model.ResponseParser;
import com.dalrozo.vj.net.RequestClient;
import com.dalrozo.vj.net.RequestClient.ApiCallback;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.ActivityCallback;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapCommonUtils;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapDisplayConfig;
import com.dalrozo.vj.utils.ActivityHelper;
import com.dalrozo.vj.utils.ImageLoader;
import com.dalrozo.vj.utils.NetworkUtils;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.utils.SdkSettings;
import com.dalrozo.vj.utils.ShareUtils;
import com.dalrozo.vj.view.PullListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 任务列表
 */
public class QdiActivity extends BaseActivity implements ActivityCallback,
		PullListView.RefreshListener, PullListView.LoadMoreListener {

	protected String tag = "QdiActivity";

	private LinearLayout selectButton;
	private LinearLayout shareTipSelect;
	private ImageView selectImg, shareTipSelectImg;
	private RelativeLayout backButton;
	public RelativeLayout friendLayout, wallLayout, bottomLayout,
			sinaWeiboLayout;
	private RelativeLayout coordinatorLayout, shareTip;
	private TextView titleView, shareTipShare, shareTipCancel;
	private LinearLayout listLayout;
	private ImageView friendIcon, wallIcon, sinaWeiboIcon;
	private RelativeLayout blurBg;
	private View submitView;
	private PullListView pullListView;
	private RelativeLayout closeButton, shareTipClose;
	public TextView shareCancelView;

	private TaskAdapter adapter;

	/**
	 * Whether the server reported another page, read from optional_resp.isNextPage on init and
	 * load-more replies; onLoadMore stops paging when it is false.
	 */
	private boolean hasNextPage = true;

	/**
	 * wallSelected holds the guide overlay's checkbox and friendSelected holds the share tip's
	 * checkbox; shareToWall records which WeChat target the pending share tip is for.
	 */
	private boolean wallSelected = false;
	private boolean friendSelected = false;
	/**
	 * Starts true, so list, back and income clicks are ignored until bindData finds the guide
	 * disabled or the user closes it.
	 */
	private boolean blurShown = true;
	private boolean shareTipShown = false;
	private boolean shareToWall = false;

	private ArrayList<QdiData> tasks;
	private ArrayList<CpaTask> cpaTasks;
	private String rid;

	private OptionalResp optionalResp;

	private RequestClient api;

	private ActivityHelper deviceHelper;

	/**
	 * Copy of option.isdownloadadnextpage from the last init or reload reply; 1 turns on the
	 * adapter's downloadAdNextPage flag, and load-more replies leave it unchanged.
	 */
	int downloadNextPage;

	/**
	 * Modes passed to loadData and sent to the server as a string; each one chooses the page
	 * number and which reply fields are read.
	 */
	public final int modeReload = 1;
	public final int modeLoadMore = 2;
	public final int modeInit = 3;

	/**
	 * firstPageNo is the page requested on reload; pageNo grows by one for each load-more and is
	 * reset to 1 by init and refresh.
	 */
	public int firstPageNo = 1;
	public int pageNo = 1;
	/**
	 * Set by checkPhonePermission and checkStoragePermission; initData needs both to be true
	 * before it calls initContent.
	 */
	private boolean phonePermissionGranted = false;
	private boolean storagePermissionGranted = false;

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_qdi");
	}

	@Override
	public void initView() {
		findViews();
	}

	/**
	 * 控件初始化
	 */
	private void findViews() {
		// Every view is looked up by resource name; onConfigurationChanged calls this again after
		// re-inflating the layout, so any new view field must be found here.
		coordinatorLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this,
				"coordinator"));
		pullListView = (PullListView) findViewById(ResUtils.getViewId(this, "listview"));
		closeButton = (RelativeLayout) findViewById(ResUtils.getViewId(this, "close"));
		selectButton = (LinearLayout) findViewById(ResUtils.getViewId(this, "select"));
		shareTipClose = (RelativeLayout) findViewById(ResUtils.getViewId(this,
				"sharetip_close"));
		shareTipSelect = (LinearLayout) findViewById(ResUtils.getViewId(this,
				"sharetip_select"));
		shareTipSelectImg = (ImageView) findViewById(ResUtils.getViewId(this,
				"sharetip_selectimg"));
		shareTipShare = (TextView) findViewById(ResUtils.getViewId(this,
				"sharetip_share"));
		shareTipCancel = (TextView) findViewById(ResUtils.getViewId(this,
				"sharetip_cancel"));
		shareTip = (RelativeLayout) findViewById(ResUtils.getViewId(this, "sharetip"));

		selectImg = (ImageView) findViewById(ResUtils.getViewId(this, "selectimg"));
		backButton = (RelativeLayout) findViewById(ResUtils.getViewId(this, "back"));
		titleView = (TextView) findViewById(ResUtils.getViewId(this, "title"));
		listLayout = (LinearLayout) findViewById(ResUtils.getViewId(this, "list"));

		blurBg = (RelativeLayout) findViewById(ResUtils.getViewId(this, "blurbg"));
		submitView = findViewById(ResUtils.getViewId(this, "submit"));

		// 底部控件初始化
		friendLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this, "friend"));
		wallLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this, "wall"));
		bottomLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this, "bottom"));
		sinaWeiboLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this,
				"sinaweibo"));

		friendIcon = (ImageView) findViewById(ResUtils.getViewId(this, "friend_iv"));
		wallIcon = (ImageView) findViewById(ResUtils.getViewId(this, "wall_iv"));
		sinaWeiboIcon = (ImageView) findViewById(ResUtils.getViewId(this, "sinaweibo_iv"));
		shareCancelView = (TextView) findViewById(ResUtils
				.getViewId(this, "share_cancel"));
	}

	/**
	 * data数据绑定及view的监听初始化
	 */
	@SuppressLint("NewApi")
	private void bindData() {
		// The static unit from the last reply sets the title: "元" gives 免费获取收益, another value such
		// as 金币 gives 免费获取金币, and the initial empty string gives 免费获取.
		if (unit != null && unit.equals("元")){
			titleView.setText("免费获取收益");
		}else if (unit != null) {
			titleView.setText("免费获取" + unit);
		}
		listLayout.setVisibility(View.VISIBLE);

		// List style "2" picks the vj_list background; any other value picks vj_list1.
		if (SdkSettings.getListStyle().equals("2")) {
			listLayout.setBackgroundResource(ResUtils.getDrawableId(this, "vj_list"));
		} else {
			listLayout.setBackgroundResource(ResUtils.getDrawableId(this, "vj_list1"));
		}

		// A fresh adapter is built on every call, including after a configuration change, so
		// filterTasks runs first and the adapter receives the filtered CPA list.
		adapter = new TaskAdapter(this, tasks);

		filterTasks();

		adapter.setTasks(tasks);

		adapter.setCpaTasks(cpaTasks);
		adapter.notifyDataSetChanged();
		
		// The list is reset only when there are CPA tasks and no task is selected for sharing, the
		// same rule uiHandler applies after each load.
		if(cpaTasks != null && selectedTask == null){
			pullListView.reset();
		}

		pullListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pullListView.setAdapter(adapter);

		pullListView.setOnRefreshListener(this);
		pullListView.setOnGetMoreListener(this);
		pullListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While the guide overlay or the share tip is up, row taps do nothing.
				if (blurShown || shareTipShown) {
					return;
				}
				// Rows show CPA tasks first, then regular tasks, and position counts one leading
				// row. With 3 CPA tasks, positions 1 to 3 open CpaTaskInfoActivity for indexes 0
				// to 2, and position 4 opens TaskInfoActivity for tasks index 4-1-3 = 0.
				if (cpaTasks != null && cpaTasks.size() > 0) {
					if (cpaTasks.size() > position-1) {
						CpaTask cpaTask = cpaTasks.get(position-1);
						Intent intent = new Intent(QdiActivity.this,
								CpaTaskInfoActivity.class);
						intent.putExtra("qdiAliad", cpaTask);
						intent.putExtra("rid", rid);
						startActivityForResult(intent, 1000);
					} else {
						QdiData data = tasks.get(position-1
								- cpaTasks.size());
						Intent intent = new Intent(QdiActivity.this,
								TaskInfoActivity.class);
						intent.putExtra("qdidata", data);
						intent.putExtra("rid", rid);
						intent.putExtra("optional_resp", optionalResp);
						startActivityForResult(intent, 1000);
					}
				}else{
					// Without CPA tasks, position-1 indexes tasks directly; an out-of-range index
					// or a null list throws, the exception is only printed, and the tap does
					// nothing.
					try {
						QdiData data = tasks.get(position-1);
						Intent intent = new Intent(QdiActivity.this,
								TaskInfoActivity.class);
						intent.putExtra("qdidata", data);
						intent.putExtra("rid", rid);
						intent.putExtra("optional_resp", optionalResp);
						startActivityForResult(intent, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		listLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens MyincomeActivity, but not while the guide overlay is shown.
				if (!blurShown) {
					Intent intent = new Intent(QdiActivity.this,
							MyincomeActivity.class);
					startActivity(intent);
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (blurShown) {
					return;
				}
				finish();
				// Reports VJ_CLOSE to the registered state listener after finishing, but only when
				// a listener is set.
				if (IVJAPI.state != null) {
					IVJAPI.state.appidStatus(IVJAPI.VJ_CLOSE);
				}
			}
		});

		selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the guide checkbox image and wallSelected together; the value is saved
				// only when the guide is closed or submitted.
				if (wallSelected) {
					selectImg.setImageDrawable(getResources().getDrawable(
							ResUtils.getDrawableId(QdiActivity.this, "vj_select_no")));
				} else {
					selectImg.setImageDrawable(getResources().getDrawable(
							ResUtils.getDrawableId(QdiActivity.this, "vj_select_ok")));
				}
				wallSelected = !wallSelected;
			}
		});
		shareTipSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the share tip's checkbox image and friendSelected together; it is saved
				// when the tip is closed, cancelled or used to share.
				if (friendSelected) {
					shareTipSelectImg.setImageDrawable(getResources()
							.getDrawable(
									ResUtils.getDrawableId(QdiActivity.this, "vj_select_no")));
				} else {
					shareTipSelectImg.setImageDrawable(getResources()
							.getDrawable(
									ResUtils.getDrawableId(QdiActivity.this, "vj_select_ok")));
				}
				friendSelected = !friendSelected;
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A checked box stores false, so the guide is not shown again; SdkSettings keeps
				// the choice for the next bindData.
				if (wallSelected) {
					SdkSettings.setShowGuide(false);
				} else {
					SdkSettings.setShowGuide(true);
				}
				blurBg.setVisibility(View.GONE);
				blurShown = false;
			}
		});

		shareTipClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close, cancel and share buttons of the share tip all save the checkbox the
				// same way; only the share button then performs the share.
				if (friendSelected) {
					SdkSettings.setShowShareTip(false);
				} else {
					SdkSettings.setShowShareTip(true);
				}
				shareTip.setVisibility(View.GONE);
				shareTipShown = false;
			}
		});

		shareTipCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friendSelected) {
					SdkSettings.setShowShareTip(false);
				} else {
					SdkSettings.setShowShareTip(true);
				}
				shareTip.setVisibility(View.GONE);
				shareTipShown = false;
			}
		});

		shareTipShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friendSelected) {
					SdkSettings.setShowShareTip(false);
				} else {
					SdkSettings.setShowShareTip(true);
				}
				shareTip.setVisibility(View.GONE);
				shareTipShown = false;
				// shareToWall was set by the friend or wall row that opened the tip, so the share
				// goes to the target the user picked.
				if (shareToWall) {
					shareToPlatform(selectedTask, "wall");
				} else {
					shareToPlatform(selectedTask, "firend");
				}
			}
		});

		/**
		 * 底部view监听初始化
		 */
		bottomLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tap on the sheet container that no row consumes hides the sheet.
				hideBottom();
			}
		});
		// 微信好友layout
		friendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectTask sets selectedTask before the sheet is shown; when the friend flag is
				// false the tap is ignored and the sheet stays open.
				if (selectedTask.isFriendShareEnabled()) {
					// When the share tip is enabled, the share waits for the tip's share button;
					// otherwise it starts at once. Either way the sheet is hidden.
					if (SdkSettings.isShowShareTip()) {
						shareTipShown = true;
						shareTip.setVisibility(View.VISIBLE);
						shareToWall = false;
						if (friendSelected) {
							shareTipSelectImg.setImageDrawable(getResources()
									.getDrawable(
											ResUtils.getDrawableId(QdiActivity.this,
													"vj_select_ok")));
						} else {
							shareTipSelectImg.setImageDrawable(getResources()
									.getDrawable(
											ResUtils.getDrawableId(QdiActivity.this,
													"vj_select_no")));
						}
					} else {
						shareTip.setVisibility(View.GONE);
						shareTipShown = false;
						shareToPlatform(selectedTask, "firend");
					}
					hideBottom();
				}
			}
		});

		// 微信朋友圈layout
		wallLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the friend row, for the timeline target, with shareToWall set to
				// true.
				if (selectedTask.isWallShareEnabled()) {
					if (SdkSettings.isShowShareTip()) {
						shareTipShown = true;
						shareTip.setVisibility(View.VISIBLE);
						shareToWall = true;
						if (friendSelected) {
							shareTipSelectImg.setImageDrawable(getResources()
									.getDrawable(
											ResUtils.getDrawableId(QdiActivity.this,
													"vj_select_ok")));
						} else {
							shareTipSelectImg.setImageDrawable(getResources()
									.getDrawable(
											ResUtils.getDrawableId(QdiActivity.this,
													"vj_select_no")));
						}
					} else {
						shareTip.setVisibility(View.GONE);
						shareTipShown = false;
						shareToPlatform(selectedTask, "wall");
					}
					hideBottom();
				}
			}
		});

		// 新浪微博layout
		sinaWeiboLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Weibo sharing runs in WeiBoShareActivity under request code 5000; a result code
				// of 5000 reloads the list in onActivityResult.
				Intent intent = new Intent(QdiActivity.this,
						WeiBoShareActivity.class);
				intent.putExtra("data", selectedTask);
				intent.putExtra("rid", rid);
				startActivityForResult(intent, 5000);
				hideBottom();
			}
		});

		shareCancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBottom();
			}
		});

		submitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same effect as the close button: a checked box stores false, so the guide stays
				// hidden later.
				SdkSettings.setShowGuide(!wallSelected);
				blurBg.setVisibility(View.GONE);
				blurShown = false;
			}
		});
		// Restores the share tip after a configuration change; when the tip is turned off in
		// settings, its visibility is left as the layout sets it.
		if (SdkSettings.isShowShareTip()) {
			if (shareTipShown) {
				shareTip.setVisibility(View.VISIBLE);
			} else {
				shareTip.setVisibility(View.GONE);
			}
		}

		// With the guide enabled, the overlay and its checkbox are restored from blurShown and
		// wallSelected; with it disabled, the overlay is hidden and clicks are unblocked.
		if (SdkSettings.isShowGuide()) {
			if (blurShown) {
				blurBg.setVisibility(View.VISIBLE);
			} else {
				blurBg.setVisibility(View.GONE);
			}
			if (wallSelected) {
				selectImg.setImageDrawable(getResources().getDrawable(
						ResUtils.getDrawableId(this, "vj_select_ok")));
			} else {
				selectImg.setImageDrawable(getResources().getDrawable(
						ResUtils.getDrawableId(this, "vj_select_no")));
			}
		} else {
			blurBg.setVisibility(View.GONE);
			blurShown = false;
		}
	}

	private void shareToPlatform(final QdiData data, final String platform) {
		// Asks the server for a short link to the task, then passes the task image and a text of
		// the title, a fixed line and the link to the WeChat share helper.
		Toast.makeText(QdiActivity.this, "分享操作正在后台进行", Toast.LENGTH_SHORT)
				.show();
		// The task id, not the list's rid field, is the key for the short link; this local name
		// hides the field.
		String rid = data.getTaskId();
		api.getShortUrl(QdiActivity.this, rid,
				new ApiCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response, boolean cache) {
						BitmapDisplayConfig config = new BitmapDisplayConfig();
						config.setBitmapConfig(Bitmap.Config.RGB_565);
						config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(QdiActivity.this));
						// A reply without a "data" object (a task the server no longer has) is a
						// failure.
						if (response.optJSONObject("data") == null) {
							onFailure(response.optString("result"), response.optString("msg"));
							return;
						}
						String shortUrl = response.optJSONObject("data")
								.optString("shortUrl");
						// Only "wall" goes to the timeline; every other platform string goes to a
						// single friend.
						if (platform.equals("wall")) {
							try {
								ShareUtils.shareToWxTimeline(
										QdiActivity.this,
										ImageLoader.getInstance(QdiActivity.this)
												.loadBitmap(data.getImageUrl()),
										data.getTitle()
												+ "\n"
												+ "点击链接查看详情\n"
												+ shortUrl, data.getTitle());
							} catch (Exception e) {
								e.printStackTrace();
								// Exceptions from loading the image or sharing are routed to
								// onFailure, so the user sees the same toast as for a server
								// error.
								onFailure("-1", e.toString());
							}
						} else {
							try {
								ShareUtils.shareToWxFriend(
										QdiActivity.this,
										ImageLoader.getInstance(QdiActivity.this)
												.loadBitmap(data.getImageUrl()),
										data.getTitle()
												+ "\n"
												+ "点击链接查看详情\n"
												+ shortUrl);
							} catch (Exception e) {
								e.printStackTrace();
								onFailure("-1", e.toString());
							}
						}
					}

					@Override
					public void onFailure(String error, String response) {
						// Server failures and local exceptions both end here with a toast asking
						// the user to share again; nothing is retried automatically.
						Toast.makeText(QdiActivity.this, "分享失败，请重新分享",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initContent() {
		// Without IVJAPI.midStute, the list is never loaded and only the back button is wired.
		if (IVJAPI.midStute) {
			initialized = true;
			if (IVJAPI.state != null) {
				IVJAPI.state.appidStatus(IVJAPI.VJ_ON_PRESENT);
			}
			// The helpers are set up before the RequestClient instance is created, and location is
			// read first so the first task request carries it.
			deviceHelper = new ActivityHelper(this);
			NetworkUtils.init(this);
			SdkSettings.init(this);
			RequestClient.init(this);
			initLocation();
			showLoading();
			api = new RequestClient();
			// bindData creates the adapter before loadData runs, because uiHandler writes to the
			// adapter when the reply arrives.
			bindData();
			loadData(modeInit);
		} else {
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					if (IVJAPI.state != null) {
						IVJAPI.state.appidStatus(IVJAPI.VJ_CLOSE);
					}
				}
			});
		}
	}

	@Override
	public void initData() {
		// Runtime permission checks exist from Android 6.0; older versions grant permissions at
		// install and go straight to initContent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPhonePermission();
			checkStoragePermission();
			// If either permission is missing, the settings dialog is shown instead of a system
			// request, and the content is not loaded.
			if (!phonePermissionGranted || !storagePermissionGranted) {
				showPermissionDialog();
			} else {
				initContent();
			}
		} else {
			initContent();
		}
	}

	private void checkPhonePermission() {
		phonePermissionGranted = NetworkUtils.hasPermission(this,
				Manifest.permission.READ_PHONE_STATE);
	}

	private void checkStoragePermission() {
		storagePermissionGranted = NetworkUtils.hasPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Both branches send the same request with code 1, so the rationale check does not change the
	 * flow.
	 */
	private void requestStoragePermission() {
		if (ActivityCompat
				.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					1);
		} else {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 0 is the phone step: once it is granted, storage is checked and requested with code
		// 1 if it is still missing. Code 1 is the storage step. A result with no entries, as when
		// the request is interrupted, does nothing.
		if (requestCode == 0) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkStoragePermission();
				if (!storagePermissionGranted) {
					requestStoragePermission();
				} else {
					initContent();
				}
			} else if (grantResults.length == 1) {
				showPermissionDialog();
			}
		} else if (requestCode == 1) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initContent();
			} else if (grantResults.length == 1) {
				showPermissionDialog();
			}
		}
	}

	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Opens this app's details page in system settings and closes the activity.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
		finish();
	}

	private void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("权限申请");
		builder.setMessage("请在设置-应用-示例应用-权限管理中开启电话、存储、位置信息权限，否则无法正常使用");
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openAppSettings();
			}
		});
		// The dialog is not cancelable, so the user must either exit or go to settings.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * requestType is the page number sent with the latest request; requestCount counts requests
	 * started, not requests finished.
	 */
	int requestType;
	int requestCount = 0;

	/**
	 * 从网络或声明的cache里面加载数据
	 *
	 * @param mode
	 */
	public void loadData(int mode) {
		// Picks the page number: reload asks for firstPageNo, load-more for the already advanced
		// pageNo, and init for page 1, which also clears the needs-refresh setting.
		switch (mode) {
		case modeReload:
			requestType = firstPageNo;
			break;
		case modeLoadMore:
			requestType = pageNo;
			break;
		case modeInit:
			requestType = 1;
			pageNo = 1;
			SdkSettings.setNeedRefresh(false);
			break;
		}
		// Coordinates are the static values from initLocation and are empty when unknown; mode is
		// sent as its number, such as "3" for init.
		api.getTaskList(this, requestType + "", longitude, latitude, mode
				+ "", new ApiCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response, boolean cache) {
				hideLoading();
				// unit is stored even when result is not "1"; the title picks it up the next time
				// it is drawn.
				unit = response.optString("unit");
				String result = response.optString("result");
				if (result.equals("1")) {
					String isNextPage = response.optJSONObject("optional_resp")
							.optString("isNextPage");
					// Each mode reads different flags: reload refreshes only downloadNextPage,
					// load-more only hasNextPage, and init both.
					switch (mode) {
					case modeReload:
						downloadNextPage = response.optJSONObject("option")
								.optInt("isdownloadadnextpage");
						break;
					case modeLoadMore:
						if ("1".equals(isNextPage)) {
							hasNextPage = true;
						} else {
							hasNextPage = false;
						}
						break;
					case modeInit:
						if ("1".equals(isNextPage)) {
							hasNextPage = true;
						} else {
							hasNextPage = false;
						}
						downloadNextPage = response.optJSONObject("option")
								.optInt("isdownloadadnextpage");
						break;
					}
					rid = response.optString("rid");

					ResponseParser parser = new ResponseParser();
					parser.parse(response);
					optionalResp = parser.getOptionalResp();
					// Page 1 replaces both lists, and any other page appends to them. Appending is
					// skipped while a list is still null, so a load-more before the first
					// successful page adds nothing.
					if (requestType == 1) {
						tasks = parser.getTasks();
						cpaTasks = parser.getCpaTasks();
					} else {
						if (tasks != null && parser.getTasks() != null) {
							tasks.addAll(parser.getTasks());
						}
						if (cpaTasks != null && parser.getCpaTasks() != null) {
							cpaTasks.addAll(parser.getCpaTasks());
						}
					}

					// List and view updates go through uiHandler: message 0 after a good reply, 1
					// otherwise.
					uiHandler.sendEmptyMessage(0);
				} else {
					uiHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(String error, String response) {
				hideLoading();
				uiHandler.sendEmptyMessage(1);
				// The footer is set to state 2 here and again when message 1 is handled.
				pullListView.setFooterState(2);
			}
		});
		// Counted as soon as the request is issued; the reply arrives later in the callback.
		requestCount++;
	}

	/**
	 * Created with the no-argument constructor on the activity's thread, so messages sent from the
	 * network callbacks are handled on that thread.
	 */
	Handler uiHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
			case 0:
				// CPA tasks are filtered again on each load, because appended pages and newly
				// installed apps change what is shown.
				filterTasks();
				if (unit != null && unit.equals("元")){
					titleView.setText("免费获取收益");
				}else if(unit != null){
					titleView.setText("免费获取" + unit);
				}
				adapter.setTasks(tasks);
				adapter.setCpaTasks(cpaTasks);
				// Exposure is reported after filtering, so CPA tasks that filterTasks removes are
				// not reported.
				reportExposure();
				if(downloadNextPage==1){
					adapter.downloadAdNextPage = true;
				}else{
					adapter.downloadAdNextPage = false;
				}
				adapter.notifyDataSetChanged();
				
				if(cpaTasks != null && selectedTask == null){
					pullListView.reset();
				}
				// The footer goes to state 1 after a successful load and 2 after a failure;
				// onRefreshComplete runs in both cases.
				pullListView.setFooterState(1);
				break;
			case 1:
				pullListView.setFooterState(2);
				break;
			}
			pullListView.onRefreshComplete();
		}
	};

	public void hideBottom() {
		bottomLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh starts over from page 1 in init mode, so hasNextPage and
		// downloadNextPage are both read again.
		requestType = 1;
		pageNo = 1;
		firstPageNo = 1;
		loadData(modeInit);
	}

	@Override
	public void onLoadMore() {
		// pageNo is raised before the request, so the first load-more asks for page 2.
		if (hasNextPage) {
			pageNo++;
			loadData(modeLoadMore);
		} else {
			pullListView.setFooterState(1);
		}
	}

	private void filterTasks() {
		// Builds a new CPA list from package state and replaces cpaTasks with it; regular tasks
		// are not touched. Each match is removed from the installed list, so a later task with the
		// same package name counts as not installed.
		AdDatabase db = AdDatabase.getInstance(this);
		ArrayList<String> pkgList = NetworkUtils
				.getInstalledPackages(QdiActivity.this);
		ArrayList<CpaTask> keptCpaTasks = new ArrayList<CpaTask>();
		if (cpaTasks != null) {
			for (int i = 0; i < cpaTasks.size(); i++) {
				// Type "2": with appState "0", an installed package is kept only if AdDatabase has
				// a record for it or activeFlag is not "1"; a package that is not installed, or
				// any other appState, is kept.
				if (cpaTasks.get(i).getAdType().equals("2")) {
					if (cpaTasks.get(i).getAppState().equals("0")) {
						// 已安装的应用：数据库中有记录，或标记不为"1"时才显示任务项
						if (pkgList.remove(cpaTasks.get(i).getPkgName())) {
							if (db.findByPackage(cpaTasks.get(i).getPkgName()) != null) {// 在手机中已安装，且在数据库中可以查询到
								keptCpaTasks.add(cpaTasks.get(i));
							} else if (!cpaTasks.get(i).getActiveFlag()
									.equals("1")) {
								keptCpaTasks.add(cpaTasks.get(i));
							}
						} else {
							keptCpaTasks.add(cpaTasks.get(i));
						}
					} else {
						keptCpaTasks.add(cpaTasks.get(i));
					}
				} else if (cpaTasks.get(i).getAdType().equals("1")) {
					// Type "1" follows the same installed-package rule, but tasks whose appState
					// is not "0" are dropped.
					if (cpaTasks.get(i).getAppState().equals("0")) {
						// 已安装的应用：数据库中有记录，或标记不为"1"时才显示任务项
						if (pkgList.remove(cpaTasks.get(i).getPkgName())) {
							if (db.findByPackage(cpaTasks.get(i).getPkgName()) != null) {// 在手机中已安装，且在数据库中可以查询到
								keptCpaTasks.add(cpaTasks.get(i));
							} else if (!cpaTasks.get(i).getActiveFlag()
									.equals("1")) {
								keptCpaTasks.add(cpaTasks.get(i));
							}
						} else {
							keptCpaTasks.add(cpaTasks.get(i));
						}
					}
				} else {
					// Any other type is kept only when its package is not installed.
					if (!pkgList.remove(cpaTasks.get(i).getPkgName()))
						keptCpaTasks.add(cpaTasks.get(i));
				}
			}
		}
		cpaTasks = keptCpaTasks;
	}

	private void reportTask(String aid) {
		// Both callbacks are empty, so a failed report is neither logged nor retried.
		api.reportShow(context, aid, new ApiCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response, boolean cache) {
			}

			@Override
			public void onFailure(String error, String response) {
			}
		});
	}

	private void reportExposure() {
		// Each item is flagged before its report is sent, so it is reported at most once while the
		// same object stays in the list, even if the report fails.
		if (cpaTasks != null) {
			for (int i = 0; i < cpaTasks.size(); i++) {
				CpaTask cpaTask = cpaTasks.get(i);
				if (!cpaTask.isReported()) {
					cpaTask.setReported(true);
					reportTask(cpaTask.getAid());
				}
			}
		}
		if (tasks != null) {
			for (int i = 0; i < tasks.size(); i++) {
				QdiData qdiData = tasks.get(i);
				if (!qdiData.isReported()) {
					qdiData.setReported(true);
					reportTask(qdiData.getAid());
				}
			}
		}
	}

	/**
	 * Static, so these values are shared by every instance of this screen and keep them after it
	 * closes; unit starts empty.
	 */
	public static String longitude = "";
	public static String latitude = "";
	public static String unit = "";

	/**
	 * 初始化用户经纬度
	 */
	void initLocation() {
		// Only the fine location permission is checked. The last GPS fix is used, then the last
		// network fix; with neither fix, or without the permission, both values become empty
		// strings. No new fix is requested.
		if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
			} else {
				latitude = "";
				longitude = "";
			}
		} else {
			latitude = "";
			longitude = "";
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again, so view references and listeners are rebuilt from the
		// current lists and flags, and the loaded data is kept.
		setContentView(ResUtils.getLayoutId(this, "vj_activity_qdi"));
		initialized = true;
		if (IVJAPI.midStute) {
			findViews();
			bindData();
		} else {
			// Without IVJAPI.midStute, only the back button is rebound, and it finishes without
			// the VJ_CLOSE report.
			backButton = (RelativeLayout) findViewById(ResUtils.getViewId(this, "back"));
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, is checked: a child screen returning 1000 or 5000
		// triggers a full reload from page 1.
		if (resultCode == 1000) {
			showLoading();
			loadData(modeInit);
		} else if (resultCode == 5000) {
			showLoading();
			loadData(modeInit);
		}
	}

	QdiData selectedTask;

	public void selectTask(QdiData task) {
		// Stores the task for the share sheet. All three targets start disabled with grey icons,
		// and each share type in the task's list then enables one. For example, types [VJ_Sina]
		// enable only Weibo, and type 0 enables all three.
		selectedTask = task;

		selectedTask.setWallShareEnabled(false);
		wallIcon.setImageResource(ResUtils.getDrawableId(this, "vj_wxwall_no"));
		selectedTask.setFriendShareEnabled(false);
		friendIcon.setImageResource(ResUtils.getDrawableId(this, "vj_wx_no"));
		selectedTask.setWeiboShareEnabled(false);
		sinaWeiboIcon.setImageResource(ResUtils.getDrawableId(this, "vj_sina_weibo_logo_no"));
		ArrayList<Integer> taskType = task.getShareTypes();
		if (taskType != null) {
			for (int i = 0; i < taskType.size(); i++) {
				int type = taskType.get(i);
				switch (type) {
				case IVJAPI.VJ_WX_Session:
					// WeChat targets are enabled only when WeChat is installed; Weibo and type 0
					// skip this check.
					if (ShareUtils.isWxInstalled(this)) {
						selectedTask.setFriendShareEnabled(true);
						friendIcon.setImageResource(ResUtils
								.getDrawableId(this, "vj_wx"));
					} else {
						selectedTask.setFriendShareEnabled(false);
					}
					break;
				case IVJAPI.VJ_WX_Timeline:
					if (ShareUtils.isWxInstalled(this)) {
						selectedTask.setWallShareEnabled(true);
						wallIcon.setImageResource(ResUtils
								.getDrawableId(this, "vj_wxwall"));
					} else {
						selectedTask.setWallShareEnabled(false);
					}
					break;
				case IVJAPI.VJ_Sina:
					selectedTask.setWeiboShareEnabled(true);
					sinaWeiboIcon.setImageResource(ResUtils
							.getDrawableId(this, "vj_sina_weibo_logo"));
					break;
				case 0:
					selectedTask.setWallShareEnabled(true);
					wallIcon.setImageResource(ResUtils
							.getDrawableId(this, "vj_wxwall"));
					selectedTask.setFriendShareEnabled(true);
					friendIcon.setImageResource(ResUtils
							.getDrawableId(this, "vj_wx"));
					selectedTask.setWeiboShareEnabled(true);
					sinaWeiboIcon.setImageResource(ResUtils
							.getDrawableId(this, "vj_sina_weibo_logo"));
					break;
				}
			}
		}
		// The sheet is shown only after the flags are set, so the row handlers read the final
		// state.
		bottomLayout.setVisibility(View.VISIBLE);
	}

}
