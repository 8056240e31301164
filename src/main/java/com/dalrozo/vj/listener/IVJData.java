package com.dalrozo.vj.listener;

import org.json.JSONObject;

/**
 * 数据回调；fault 的 code "1001" 表示缺少权限
 */
public interface IVJData {

	/**
	 * Called with the server's JSON object when the request succeeds.
	 */
	void succee(JSONObject json);

	void fault(String code, String msg);
}
