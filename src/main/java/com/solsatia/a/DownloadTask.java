package com.solsatia.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * 一个下载任务（页面给出的应用）：下载中写入临时文件getFilePath()，完成后改名为getApkPath()
 */
public class DownloadTask implements Cloneable, Serializable {
	private int id;
	private String name;
	private String packageName;
	private String url;
	private String signature;
	private int status;
	private int fileSize;
	private String apkPath;
	/**
	 * Not read from the JSON, so it starts at 0.
	 */
	private int retryCount;

	/**
	 * Every key is required, and a missing one throws JSONException. The file name comes from pkg,
	 * so tasks with the same package share one file.
	 */
	public DownloadTask(JSONObject json, File dir) throws JSONException {
		id = json.getInt("id");
		name = json.getString("name");
		packageName = json.getString("pkg");
		url = json.getString("url");
		signature = json.getString("sign");
		status = json.getInt("status");
		fileSize = json.getInt("size");
		apkPath = new File(dir, packageName + ".apk").getPath();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUrl() {
		return url;
	}

	public String getSignature() {
		return signature;
	}

	public int getStatus() {
		return status;
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Partial data goes to the .tmp file, so the APK path only exists once the full size has
	 * arrived and the file has been renamed.
	 */
	public String getFilePath() {
		return apkPath + ".tmp";
	}

	public String getApkPath() {
		return apkPath;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public DownloadTask clone() throws CloneNotSupportedException {
		// This is a field-by-field copy, and the strings it shares are immutable.
		return (DownloadTask) super.clone();
	}
}
