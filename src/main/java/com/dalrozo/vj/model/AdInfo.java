package com.dalrozo.vj.model;

/**
 * 下载或请求任务的信息（DownloadService、DownloadTask与数据库之间传递）
 */
public class AdInfo {
	/**
	 * This is the primary key when stored in AdDatabase.
	 */
	private String packageName;
	private String reportUrl;
	private String adId;
	private String url;
	private String savePath;
	private String fileName;
	private String content;
	private String requestMethodName;
	private String requestAction;
	private String displayName;
	// 0 下载APK，1 文本请求，2 下载框架包
	private int requestType;
	/**
	 * Copied into every result message, so the handler can count retries.
	 */
	private int requestNum;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRequestMethodName() {
		return requestMethodName;
	}

	public void setRequestMethodName(String requestMethodName) {
		this.requestMethodName = requestMethodName;
	}

	public String getRequestAction() {
		return requestAction;
	}

	public void setRequestAction(String requestAction) {
		this.requestAction = requestAction;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public int getRequestNum() {
		return requestNum;
	}

	public void setRequestNum(int requestNum) {
		this.requestNum = requestNum;
	}
}
