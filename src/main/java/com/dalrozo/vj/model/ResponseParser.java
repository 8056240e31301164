package com.dalrozo.vj.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 解析任务列表应答：data（分享任务）、cpadata（应用任务）、optional_resp
 */
public class ResponseParser {

	private ArrayList<QdiData> tasks;
	private ArrayList<CpaTask> cpaTasks;
	private OptionalResp optionalResp;

	/**
	 * Each field is overwritten only when its key is present. An absent key leaves the earlier
	 * value, or null.
	 */
	public void parse(JSONObject json) {
		JSONArray data = json.optJSONArray("data");
		if (data != null) {
			tasks = new ArrayList<QdiData>();
			for (int i = 0; i < data.length(); i++) {
				// Every array entry must be a JSON object. A null entry makes QdiData.parse throw.
				tasks.add(QdiData.parse(data.optJSONObject(i)));
			}
		}
		JSONArray cpa = json.optJSONArray("cpadata");
		if (cpa != null) {
			cpaTasks = new ArrayList<CpaTask>();
			for (int i = 0; i < cpa.length(); i++) {
				cpaTasks.add(CpaTask.parse(cpa.optJSONObject(i)));
			}
		}
		JSONObject optional = json.optJSONObject("optional_resp");
		if (optional != null) {
			optionalResp = OptionalResp.parse(optional);
		}
	}

	public ArrayList<QdiData> getTasks() {
		return tasks;
	}

	public ArrayList<CpaTask> getCpaTasks() {
		return cpaTasks;
	}

	public OptionalResp getOptionalResp() {
		return optionalResp;
	}
}
