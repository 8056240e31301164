package com.dalrozo.vj.config;

/**
 * 微博配置（由 IVJAPI.init 保存）
 */
public class SdkConfig {

	/**
	 * These stay null until set. Readers must handle the unset case.
	 */
	public static String weiboAppKey;
	public static String weiboAppSecret;
	public static String weiboRedirectUrl;
}
