package com.dalrozo.vj.listener;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalrozo.vj.config.SdkConfig;
import com.dalrozo.vj.net.RequestClient;
import com.dalrozo.vj.net.RequestClient.ApiCallback;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.NetworkUtils;
import com.dalrozo.vj.utils.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 入口：初始化、加载数据与分享
 */
public class IVJAPI {

	private static String appid;
	private static String gameid;
	private String weiboAppKey;
	private String weiboAppSecret;
	private String weiboRedirectUrl;

	public static final int VJ_WX_Session = 1;
	public static final int VJ_WX_Timeline = 2;
	public static final int VJ_Tencent_Zone = 3;
	public static final int VJ_Tencent_QQ = 4;
	public static final int VJ_Sina = 5;

	public static final String VJ_PREFIX = "vj_";
	public static final int VJ_APPID_INVALID = 0;// 无效的appid
	public static final int VJ_SUCCESS = 1;// 有效的appid
	public static final int VJ_CLOSE = 2;
	public static final int VJ_ON_PRESENT = 3;
	public static final int VJ_ERROR = -1;

	public static boolean midStute = false;
	private static String longitude = "";
	private static String latitude = "";
	public static IVJAppidStatus state;

	public void setAppid(String appid) {
		IVJAPI.appid = appid;
	}

	public void setGameid(String gameid) {
		IVJAPI.gameid = gameid;
	}

	public void setWeibo_app_key(String weibo_app_key) {
		this.weiboAppKey = weibo_app_key;
	}

	public void setWeibo_app_secret(String weibo_app_secret) {
		this.weiboAppSecret = weibo_app_secret;
	}

	public void setWeibo_redirect_url(String weibo_redirect_url) {
		this.weiboRedirectUrl = weibo_redirect_url;
	}

	private boolean checkAndSaveConfig(Context context) {
		boolean err = false;
		if (TextUtils.isEmpty(appid)) {
			Log.w("IVJAPI", "appid 不能为空");
			Toast.makeText(context, "appid 不能为空", Toast.LENGTH_SHORT).show();
			err = true;
		} else {
			if (!TextUtils.isEmpty(weiboAppKey) && !TextUtils.isEmpty(weiboAppSecret) && !TextUtils.isEmpty(weiboRedirectUrl)) {
				// 保存微博配置信息
				SdkConfig.weiboAppKey = weiboAppKey;
				SdkConfig.weiboAppSecret = weiboAppSecret;
				SdkConfig.weiboRedirectUrl = weiboRedirectUrl;
			}
		}
		return err;
	}

	public void init(Context context, final IVJAppidStatus status) {
		SdkSettings.init(context);
		state = status;
		if (checkAndSaveConfig(context)) {
			status.appidStatus(VJ_ERROR);
		} else {
			new RequestClient().verifyAppid(context, appid, gameid, new ApiCallback<JSONObject>() {

				@Override
				public void onFailure(String error, String message) {
					status.appidStatus(VJ_APPID_INVALID);
				}

				@Override
				public void onHttpError(HttpException e, String strMsg) {
					super.onHttpError(e, strMsg);
					status.appidStatus(VJ_ERROR);
				}

				@Override
				public void onSuccess(JSONObject result, boolean isCached) {
					String re = result.optString("result");
					if (result.optString("midt").equals("1")) {
						SdkSettings.setMidType("1");
					} else {
						SdkSettings.setMidType("2");
					}
					if ("0".equals(re)) {
						midStute = false;
						status.appidStatus(VJ_APPID_INVALID);
					} else {
						status.appidStatus(VJ_SUCCESS);
						midStute = true;
					}
					if (midStute) {
						NetworkUtils.start(appid, gameid);
					}
				}
			});
		}
	}

	/**
	 * 获取地理位置
	 * 
	 * @param context
	 */
	private static void fetchLocation(final Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastLocation == null) {
				lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (lastLocation != null) {
				latitude = String.valueOf(lastLocation.getLatitude());
				longitude = String.valueOf(lastLocation.getLongitude());
			} else {
				latitude = "";
				longitude = "";
			}
		} else {
			latitude = "";
			longitude = "";
		}

	}

	/**
	 * 请求数据
	 * 
	 * @param context
	 * @param user
	 * @param apiCallback
	 */
	public static void loadData(Context context, String user, final IVJData apiCallback) {
		// 获取地理数据
		fetchLocation(context);
		// 先检查是否有权限
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			apiCallback.fault("1001", "没有允许读取用户数据的权限");
		} else {
			if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				apiCallback.fault("1001", "没有允许读写SD卡的权限");
			} else {
				NetworkUtils.prepare(context);
				new RequestClient().loadData(context, user + "", longitude, latitude, "2",
						new ApiCallback<JSONObject>() {
							@Override
							public void onFailure(String error, String message) {
								apiCallback.fault(error, message);
							}

							@Override
							public void onSuccess(JSONObject result, boolean isCached) {
								String rid = result.optString("rid");
								JSONObject optional = result.optJSONObject("optional_resp");
								String isNextPage = optional == null ? "" : optional.optString("isNextPage");
								String unit = result.optString("unit");
								JSONObject json = new JSONObject();
								try {
									json.put("data", result.optJSONArray("data"));
									json.put("isNextPage", isNextPage);
									json.put("unit", unit);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (rid != null) {
									SdkSettings.setRid(rid);
								}
								apiCallback.succee(json);
							}
						});
			}
		}

	}

	public static void shared(Context context, String weiXinUrl, String wbOpenShareMsg, final IVJData apiCallback) {
		RequestClient requestClient = new RequestClient();
		requestClient.share(context, weiXinUrl, SdkSettings.getRid(), wbOpenShareMsg, new ApiCallback<JSONObject>() {
			@Override
			public void onFailure(String error, String message) {
				apiCallback.fault(error, message);
			}

			@Override
			public void onSuccess(JSONObject result, boolean isCached) {
				apiCallback.succee(result);
			}
		});

	}

}
