package com.dalrozo.vj.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dalrozo.vj.db.AdDatabase;
import com.dalrozo.vj.model.AdInfo;
import com.dalrozo.vj.model.BroadcastActions;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 下载文件的服务
 */
@SuppressLint("NewApi")
public final class DownloadService extends Service {

	// 待下载包的队列
	private static Vector<AdInfo> pendingQueue = new Vector<AdInfo>();
	// 当前正在下载的包
	private static AdInfo currentData = null;
	private static Context appContext = null;
	private static String TAG = "DownloadService";
	private static List<AdInfo> dataList = new ArrayList<AdInfo>();

	// 通知栏管理器
	private NotificationManager notificationManager = null;
	// 通知栏构造器
	private Notification.Builder notificationBuilder = null;
	// 跳转意图
	private PendingIntent pendingIntent = null;

	private String adUnitId = null;
	private final int maxRetryCount = 3;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int requestType = msg.getData().getInt("requestType");
			LogUtils.info(TAG, "handler () -- the what is:" + msg.what + "; requestType:" + requestType);
			switch (msg.what) {
			case -1:
			case HttpURLConnection.HTTP_FORBIDDEN:
			case HttpURLConnection.HTTP_NOT_FOUND:
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
			case 100000:
			case 100001:
			case 100002:
			case 100003:
			case 100005:
			case 100006:
			case 100009:
			case 100010:
			case 100015:
			case 100030:
				handleFailure(requestType, msg);
				break;
			case 100008:
				LogUtils.info(TAG, "handleMessage() -- download success, requestType:" + requestType + ";the adid is:" + adUnitId);
				if (requestType == 0) { // 下载成功，回调上层
					LogUtils.info(TAG, "handleMessage() -- download success -- curDownloadData.getPackagename():" + currentData.getPackageName());
					AdDatabase.getInstance(appContext).updateState(currentData.getPackageName(), 3);
					installApk(); // 安装应用
					sendStateBroadcast(BroadcastActions.stateAction(DownloadService.this, currentData.getAdId()),
							currentData.getPackageName(), 3);
					processNext(); // 打开下一个下载任务
				} else if (requestType == 2) {
					String requestname = msg.getData().getString("requestAction");
					saveRequestState("fwstate_" + adUnitId, -1, appContext);
					sendActionBroadcast(BroadcastActions.frameworkAction(DownloadService.this, adUnitId));
					if (requestname != null && "requestFrameWork".equals(requestname.trim())) {
						adUnitId = null;
					}
				} else if (requestType == 1) { // 上传数据成功
					String content = msg.getData().getString("content");
					String responseContent = msg.getData().getString("responseContent");
					String requestAction = msg.getData().getString("requestAction");
					LogUtils.info(TAG, "handleMessage() -- the content is:" + responseContent + ";requestAction:" + requestAction);
					Intent intent = new Intent();
					if (requestAction != null && "requestIsTurnOffAd".equals(requestAction.trim())) {
						intent.setAction(BroadcastActions.turnOffAdAction(appContext, adUnitId));
						adUnitId = null;
					} else if (requestAction != null && "requestReportInstall".equals(requestAction.trim())) {
						intent.setAction(BroadcastActions.reportInstallAction(appContext));
					}
					intent.putExtra("packageName", msg.getData().getString("packageName"));
					intent.putExtra("content", content);
					intent.putExtra("responseContent", responseContent);
					sendBroadcast(intent);
				}
				break;
			case 100021:// 关闭广告请求成功
				LogUtils.warn(TAG, "handleMessage() -- request turnoff is success");
				sendActionBroadcast(BroadcastActions.turnOffAdAction(DownloadService.this, adUnitId));
				adUnitId = null;
				break;
			case 100028:// 重连失败，回调上层
				AdInfo failedDownLoadInfo = (AdInfo) msg.obj;
				if (failedDownLoadInfo != null && failedDownLoadInfo.getRequestNum() < maxRetryCount) {
					LogUtils.info(TAG, "handleMessage() -- request error,the request num is:" + failedDownLoadInfo.getRequestNum());
					failedDownLoadInfo.setRequestNum(failedDownLoadInfo.getRequestNum() + 1);
					startDownload(failedDownLoadInfo, 0, adUnitId);
				}else {
					Intent intent = new Intent();
					intent.setAction(BroadcastActions.requestErrorAction(DownloadService.this, adUnitId));
					String error = msg.getData().getString("error");
					LogUtils.warn(TAG, "handleMessage() -- request error,the request num is:" + failedDownLoadInfo.getRequestNum()
							+ ";  the error is:" + error);
					intent.putExtra("responseContent", error);
					sendBroadcast(intent);
					adUnitId = null;
				}

				break;
			default:
				handleFailure(requestType, msg);
				break;
			}
		};
	};

	public ArrayList<String> countdownPackages = new ArrayList<String>();

	private void handleFailure(int requestType, Message msg) {
		if (requestType == 0) { // 下载失败
			BroadcastActions.onDownloadFailed(DownloadService.this, msg, true);
			String packageName = currentData.getPackageName();
			LogUtils.warn(TAG, "handleMessage() -- the download apk is faile,and the packageName is:" + packageName);
			sendStateBroadcast(BroadcastActions.downloadFailAction(DownloadService.this, currentData.getAdId()),
					packageName, 4);
			AdDatabase.getInstance(appContext).updateState(currentData.getPackageName(), 4);
			processNext(); // 打开下一个下载任务
		} else if (requestType == 1 || requestType == 2) {
			AdInfo data = parseMessage(msg);
			Message m = new Message();
			m.what = 100028;
			m.getData().putString("error", msg.getData().getString("error"));
			m.obj = data;
			handler.sendMessageDelayed(m, 15 * 1000);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.info(TAG, "onCreate");
		appContext = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.info(TAG, "onDestroy");
	}

	private boolean containsPackage(String packageName) {
		boolean hasPackage = false;
		for (int i = 0; i < countdownPackages.size(); i++) {
			if (countdownPackages.get(i).equals(packageName)) {
				hasPackage = true;
				break;
			}
		}
		return hasPackage;
	}

	/**
	 * 服务一启动即执行的方法★★★
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			if (intent.getBooleanExtra("countDown", false)) {
				// not add again
				if (!containsPackage(intent.getStringExtra("packageName"))) {
					new CountdownTask(appContext, intent.getStringExtra("packageName")).start();
					countdownPackages.add(intent.getStringExtra("packageName"));
				}
			} else {
				AdInfo data = parseIntent(intent); // ★★★一些相关参数的初始化(解析intent)★★★
				LogUtils.info(TAG, "onStart -- the data type is:" + data.getRequestType() + ";adid is:" + data.getAdId());
				if (pendingQueue.size() == 0 && data.getRequestType() == 0) {
					currentData = data; // 正在下载的包赋值当前数据
					startDownload(currentData, 0, data.getAdId());
					LogUtils.info(TAG, "onStart() -- the curDownloadData packageName is:" + currentData.getPackageName());
				}

				if (data.getRequestType() == 1 || data.getRequestType() == 2) {
					if (data.getRequestAction() != null && "requestFrameWork".equals(data.getRequestAction()) // 如果该请求是frameWork请求
							&& this.adUnitId == null) {
						this.adUnitId = intent.getStringExtra("adunitid");
					} else if (data.getRequestAction() != null && "requestFrameWork".equals(data.getRequestAction())) {// 如果该请求是frameWork请求
						if (intent.getStringExtra("adunitid") == null || this.adUnitId != null
								&& this.adUnitId.equals(intent.getStringExtra("adunitid").trim())) {
							return;
						}
					} else if (data.getRequestAction() != null && "requestIsTurnOffAd".equals(data.getRequestAction())) {
						this.adUnitId = intent.getStringExtra("adunitid");
					}
					startDownload(data, 0, adUnitId);
				} else {
					if (indexOfQueue(data) < 0) {// 如果待下载数据不存在
						if (pendingQueue.size() > 0) { // 广播消息提示用户已加入下载队列
							LogUtils.info(TAG, "onStart() -- the adunitId is:" + adUnitId);
							sendStateBroadcast(BroadcastActions.stateAction(appContext, data.getAdId()),
									data.getPackageName(), 2);
						}
						pendingQueue.add(data);
						if (data.getRequestType() == 0) {// 如果是下载类型的数据，则插入到数据库中（用于持久化）
							AdDatabase adDataDao = AdDatabase.getInstance(this);
							try {
								// 查询该包到底存不存在，如果不存在，则添加到数据库中保存下载状态
								if (adDataDao.findByPackage(data.getPackageName()) == null) {
									adDataDao.insert(data);// 添加待下载的包信息到数据库中
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化Intent
	 * 
	 * @param intent
	 * @return
	 */
	private AdInfo parseIntent(Intent intent) {
		AdInfo data = new AdInfo();
		data.setFileName(intent.getStringExtra("fileName"));

		data.setSavePath(intent.getStringExtra("savePath"));
		LogUtils.debug(TAG, "onStart() savePath=" + intent.getStringExtra("savePath"));
		data.setRequestMethodName(intent.getStringExtra("requestMethodName"));
		LogUtils.debug(TAG, "onStart() -- requestname :" + data.getRequestMethodName());
		data.setContent(intent.getStringExtra("content"));
		data.setRequestType(intent.getIntExtra("requestType", 0));
		data.setUrl(intent.getStringExtra("url"));
		data.setRequestAction(intent.getStringExtra("requestAction"));
		data.setPackageName(intent.getStringExtra("packageName"));
		data.setDisplayName(intent.getStringExtra("displayname"));
		data.setReportUrl(intent.getStringExtra("reportUrl"));
		data.setAdId(intent.getStringExtra("adunitid"));
		LogUtils.info(TAG, "initProperty() -- the resporturl is:" + data.getReportUrl());
		return data;
	}

	/**
	 * 下载操作
	 */
	private void startDownload(AdInfo data, long time, String id) { // 下载
		LogUtils.info(TAG, "startAccessServer");
		if (time != 0) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		DownloadTask downloadTask = new DownloadTask(handler, data.getUrl(), data.getRequestType(), data.getDisplayName(), data.getRequestAction(),
				data.getRequestNum(), this, id);
		if (data.getRequestType() == 0) { // ★★★ 1.执行下载任务
				downloadTask.enableNotification();
				// 提示广告下载的开始
				sendStateBroadcast(BroadcastActions.stateAction(appContext,
						id), data.getPackageName(), 1);
		}

		if (data.getSavePath() != null && data.getFileName() != null && !"".equals(data.getSavePath().trim()) && !"".equals(data.getFileName().trim())) {
			downloadTask.setSavePath(data.getSavePath());
			downloadTask.setFileName(data.getFileName());
		}
		if (data.getRequestMethodName() == null || "".equals(data.getRequestMethodName().trim()))
			throw new RuntimeException("the request server method is null~~");
		LogUtils.info(TAG, "startAccessServer() -- the requestMethodname is:" + data.getRequestMethodName());
		downloadTask.setRequestMethod(data.getRequestMethodName());
		if (data.getContent() != null && !"".equals(data.getContent().trim()))
			downloadTask.setContent(data.getContent());
		if (notificationBuilder==null) {
			initNotification(); // 初始化通知栏（下载进度的提示）
		}
		downloadTask.execute(notificationBuilder, notificationManager, pendingIntent, this);
	}

	/**
	 * 发送空值广播
	 * 
	 * @param action
	 */
	private void sendActionBroadcast(String action) {
		LogUtils.info(TAG, "sendBroadCast() -- the action is:" + action);
		Intent intent = new Intent();
		if (action == null || "".equals(action.trim()))
			throw new RuntimeException("when send the broadcast to notifice download status the action is null~");
		intent.setAction(action);
		sendBroadcast(intent);
	}

	private void sendStateBroadcast(String action, String packageName, int loadState) {
		LogUtils.info(TAG, "sendBroadCast() -- action is:" + action);
		Intent intent = new Intent();
		if (action == null || "".equals(action.trim()))
			throw new RuntimeException("when send the broadcast to notifice download status the action is null~");
		intent.setAction(action);
		intent.putExtra("packageName", packageName);
		intent.putExtra("state", loadState);
		intent.putExtra("requestAction", currentData.getRequestAction());
		sendBroadcast(intent);
	}

	private int indexOfQueue(AdInfo data) {
		if (data == null)
			throw new RuntimeException("can't insert null object to list");
		if (pendingQueue == null || pendingQueue.size() <= 0)
			return -2;
		for (int i = 0; i < pendingQueue.size(); i++) {
			if (pendingQueue.get(i).getPackageName() != null && data.getPackageName() != null && !"".equals(pendingQueue.get(i).getPackageName())
					&& !"".equals(data.getPackageName()) && pendingQueue.get(i).getPackageName().equals(data.getPackageName())) {
				return i;
			}
		}
		return -1;
	}

	private void processNext() {
		int position = indexOfQueue(currentData);
		if (position >= 0)
			pendingQueue.remove(position);// 删除已完成的下载队列信息
		currentData = null;
		for (int i = 0; i < pendingQueue.size(); i++) {
			AdInfo tempData = pendingQueue.get(i);
			if (tempData != null) {
				currentData = tempData;
				startDownload(currentData, 0, currentData.getAdId());
				break;
			}
		}
	}

	/** 实例化通知栏 **/
	@SuppressWarnings("deprecation")
	private void initNotification() {
		if (notificationBuilder == null) {
			notificationBuilder = new Notification.Builder(this);
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadService.class), 0);
			notificationBuilder.setContentIntent(pendingIntent); // 设置跳转意图
		}
	}

	private AdInfo parseMessage(Message msg) {
		AdInfo data = new AdInfo();
		if (msg != null) {
			data.setDisplayName(msg.getData().getString("appName"));
			data.setFileName(msg.getData().getString("fileName"));
			data.setPackageName(msg.getData().getString("packageName"));
			data.setRequestMethodName(msg.getData().getString("requestMethodName"));
			data.setSavePath(msg.getData().getString("savePath"));
			data.setUrl(msg.getData().getString("url"));
			data.setRequestType(msg.getData().getInt("requestType"));
			data.setRequestNum(msg.getData().getInt("requestNum"));
			data.setRequestAction(msg.getData().getString("requestAction"));
			data.setContent(msg.getData().getString("writecontent"));
		}
		return data;
	}

	/** 安装应用 **/
	private void installApk() {
		String apkPath = currentData.getSavePath() + "/" + currentData.getFileName(); // 寻找安装包，组装安装路径
		LogUtils.info(TAG, "installSoft() -- str is:" + apkPath);
		if (apkPath != null && !"".equals(apkPath.trim())) {
			File file = new File(apkPath);
			try {
				Thread.sleep(500);
				ApkInstaller.install(file, this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * save the request state to local preferences
	 */
	@SuppressWarnings("deprecation")
	private void saveRequestState(String key, int value, Context context) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("AdProperties", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			if (key != null) {
				editor.putInt(key, value);
				editor.commit();
			} else {
				LogUtils.warn(TAG, "save the data to local failed,the str is null ");
			}
		}
	}

}
