package com.dalrozo.vj.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分享任务
 */
public class QdiData implements Serializable {

	private String taskId, aid, title, imageUrl, url;
	private String shareType, shareState, shareRevenue, browserReward, increment;
	private ArrayList<Integer> shareTypes;
	/**
	 * The enabled flags are never parsed. They start false until their setters are called.
	 */
	private boolean reported, friendShareEnabled, wallShareEnabled, weiboShareEnabled;

	public static QdiData parse(JSONObject json) {
		QdiData data = new QdiData();
		data.taskId = json.optString("taskId");
		data.aid = json.optString("aid");
		data.title = json.optString("title");
		data.imageUrl = json.optString("imageUrl");
		data.url = json.optString("url");
		data.shareType = json.optString("shareType");
		data.shareState = json.optString("shareState");
		data.shareRevenue = json.optString("shareRevenue");
		data.browserReward = json.optString("browserReward");
		// increment is null when absent, while the other text fields become "".
		data.increment = json.optString("increment", null);
		// shareTypes stays null when the key is missing and is an empty list for an empty array.
		JSONArray types = json.optJSONArray("shareTypes");
		if (types != null) {
			data.shareTypes = new ArrayList<Integer>();
			for (int i = 0; i < types.length(); i++) {
				// A non-numeric entry becomes 0, which the getShareTypes comment lists as "all".
				data.shareTypes.add(types.optInt(i));
			}
		}
		return data;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	/** "0" 无收益（友情转发） */
	public String getShareType() {
		return shareType;
	}

	/** "0" 第一次分享，"1" 多次分享 */
	public String getShareState() {
		return shareState;
	}

	public String getShareRevenue() {
		return shareRevenue;
	}

	public String getBrowserReward() {
		return browserReward;
	}

	public String getIncrement() {
		return increment;
	}

	/** 0 全部，1 微信好友，2 朋友圈，5 新浪微博 */
	public ArrayList<Integer> getShareTypes() {
		return shareTypes;
	}

	public boolean isReported() {
		return reported;
	}

	public void setReported(boolean reported) {
		this.reported = reported;
	}

	public boolean isFriendShareEnabled() {
		return friendShareEnabled;
	}

	public void setFriendShareEnabled(boolean enabled) {
		this.friendShareEnabled = enabled;
	}

	public boolean isWallShareEnabled() {
		return wallShareEnabled;
	}

	public void setWallShareEnabled(boolean enabled) {
		this.wallShareEnabled = enabled;
	}

	public void setWeiboShareEnabled(boolean enabled) {
		this.weiboShareEnabled = enabled;
	}
}
