package com.dalrozo.vj.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.vj.net.RequestClient;
import com.dalrozo.vj.utils.ResUtils;

import org.json.JSONObject;

/**
 * 我的收入：显示余额，进入支付宝提现
 */
public class MyincomeActivity extends BaseActivity {

	private TextView incomeView;
	/**
	 * Stays null until the balance loads, so withdraw does nothing until then.
	 */
	private String curCash;

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_myincome");
	}

	@Override
	public void initView() {
		incomeView = (TextView) findViewById(ResUtils.getViewId(this, "income"));
		((TextView) findViewById(ResUtils.getViewId(this, "title"))).setText("我的收入");
		findViewById(ResUtils.getViewId(this, "back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(ResUtils.getViewId(this, "withdraw")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curCash != null) {
					Intent intent = new Intent(MyincomeActivity.this, TiXianAActivity.class);
					intent.putExtra("curcash", curCash);
					// TiXianAActivity signals a completed withdrawal by finishing with result code
					// 3000.
					startActivityForResult(intent, 3000);
				}
			}
		});
	}

	@Override
	public void initData() {
		showLoading();
		// Type "2" requests the balance. The result field must be "1" for the balance to be shown.
		new RequestClient().getExchangeList(this, "2", new RequestClient.ApiCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, boolean cached) {
				hideLoading();
				if ("1".equals(result.optString("result"))) {
					curCash = result.optString("balance");
					incomeView.setText(curCash);
				}
			}

			@Override
			public void onFailure(String error, String msg) {
				hideLoading();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. Any 3000 result reloads the
		// balance.
		if (resultCode == 3000) {
			initData();
		}
	}
}
