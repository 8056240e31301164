package com.elnera.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnera.util.HttpUtil;
import com.elnera.yysk.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Binds a phone number to the user through the server; on success the number is stored as the
 * user's mobile.
 */
@ContentView(R.layout.activity_bindmobile)
public class BindMobileActivity extends BaseActivity {
	@ViewInject(R.id.mobile_edit)
	private EditText mobile_edit;
	@ViewInject(R.id.bind_btn)
	private Button bind_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.bindmobile);
		bind_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clicks from any other view are ignored.
		if (v.getId() != R.id.bind_btn) {
			return;
		}
		final String mobile = mobile_edit.getText().toString().trim();
		// Only emptiness is checked here, after trimming.
		if (mobile.equals("")) {
			showLongToast(getString(R.string.charge_uid_notnull));
			return;
		}
		HttpUtil.requestBindMobile(this, mobile, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String str) {
				try {
					JSONObject json = new JSONObject(str);
					// A reply containing "errMsg" anywhere counts as failure and its errMsg is
					// shown; any other reply that parses as JSON is success.
					if (str.contains("errMsg")) {
						showLongToast(json.getString("errMsg"));
					} else {
						// The trimmed number captured before the request is stored only after a
						// successful reply.
						getPref().setMobile(mobile);
						showLongToast(getString(R.string.bindmobile_success));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network errors and cancellation show nothing to the user.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
