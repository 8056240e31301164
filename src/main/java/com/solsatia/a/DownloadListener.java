package com.solsatia.a;

/**
 * 下载事件：1开始 2进度 0完成 4文件已经存在 5下载错误 6网络错误 8需要重试
 */
interface DownloadListener {
	/**
	 * downloadSize is the byte count so far, and eventType is one of the codes above.
	 */
	void onDownloadEvent(DownloadTask task, int downloadSize, int eventType);
}
