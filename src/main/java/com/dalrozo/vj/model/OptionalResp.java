package com.dalrozo.vj.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 列表附加信息：分享次数与目标
 */
public class OptionalResp implements Serializable {

	private String state, count, target;

	public static OptionalResp parse(JSONObject json) {
		OptionalResp resp = new OptionalResp();
		// state is null when absent, unlike count and target, which become "".
		resp.state = json.optString("state", null);
		// count and target stay strings and are not parsed as numbers.
		resp.count = json.optString("count");
		resp.target = json.optString("target");
		return resp;
	}

	public String getState() {
		return state;
	}

	public String getCount() {
		return count;
	}

	public String getTarget() {
		return target;
	}
}
