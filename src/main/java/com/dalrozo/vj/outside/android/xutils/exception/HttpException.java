package com.dalrozo.vj.outside.android.xutils.exception;

/**
 * 请求失败（连接错误或非 2xx 状态）
 */
public class HttpException extends Exception {

	private final int exceptionCode;

	/**
	 * RequestClient passes the HTTP status here, or 0 for connection failures.
	 */
	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
