package com.dalrozo.vj.model;

import org.json.JSONObject;

/**
 * 兑换金额项；value 以分为单位
 */
public class TaskItem {

	private String value;
	private String name;

	public void parseJson(JSONObject json) {
		// The value is in fen, so "500" means 5.00. Both fields become "" when absent.
		value = json.optString("value");
		name = json.optString("name");
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
