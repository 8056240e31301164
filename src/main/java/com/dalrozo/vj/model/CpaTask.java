package com.dalrozo.vj.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 应用下载（CPA）任务
 */
public class CpaTask implements Serializable {

	private String aid, adType, appState, pkgName, activeFlag;
	private String title, description, downloadUrl, reportUrl;
	/**
	 * Not read from JSON. It starts false and is carried along when the task is serialized.
	 */
	private boolean reported;

	public static CpaTask parse(JSONObject json) {
		CpaTask task = new CpaTask();
		// optString yields "" for missing keys, so no field here is ever null.
		task.aid = json.optString("aid");
		task.adType = json.optString("adType");
		task.appState = json.optString("appState");
		task.pkgName = json.optString("pkgName");
		task.activeFlag = json.optString("activeFlag");
		task.title = json.optString("title");
		task.description = json.optString("description");
		task.downloadUrl = json.optString("downloadUrl");
		task.reportUrl = json.optString("reportUrl");
		return task;
	}

	public String getAid() {
		return aid;
	}

	public String getAdType() {
		return adType;
	}

	public String getAppState() {
		return appState;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getActiveFlag() {
		return activeFlag;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public boolean isReported() {
		return reported;
	}

	public void setReported(boolean reported) {
		this.reported = reported;
	}
}
