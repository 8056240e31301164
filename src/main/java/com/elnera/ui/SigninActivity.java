/*
 * Daily check-in screen in which a "signdate" preference, holding the formatted date of the last
 * successful check-in, decides whether the button starts greyed out and whether a tap sends a
 * request. sendSignin posts the check-in; when the reply has an empty errMsg it shows the
 * consecutive count, saves today's date and greys the button.
 */
package com.elnera.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnera.util.CommonUtil;
import com.elnera.util.HttpUtil;
import com.elnera.yysk.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_signin)
public class SigninActivity extends BaseActivity {

	@ViewInject(R.id.signin_btn)
	private Button signin_btn;
	@ViewInject(R.id.sign_explain2)
	private TextView sign_explain2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.signin);
		signin_btn.setOnClickListener(this);
		sign_explain2.setText(Html.fromHtml(this
				.getString(R.string.signin_explain2)));
		String dateformat = CommonUtil.formatDate(new Date());
		// The check compares formatted date strings, so the button resets as soon as
		// CommonUtil.formatDate gives a different string for the current time.
		if (getPref().getString("signdate", "").equals(dateformat)) {
			signin_btn.setText(R.string.signin_arleady);
			signin_btn.setBackgroundResource(R.color.grey);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.signin_btn:
			String dateformat = CommonUtil.formatDate(new Date());
			// A repeat tap on the same date only shows a toast; the button itself stays clickable.
			if (getPref().getString("signdate", "").equals(dateformat)) {
				showLongToast(getString(R.string.signin_done));
			} else {
				sendSignin();
			}
			break;
		default:
			break;
		}
	}

	public void sendSignin() {
		HttpUtil.requestSignin(this, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String str) {
				if (TextUtils.isEmpty(str)) {
					showLongToast(getString(R.string.signin_fail));
				} else {
					try {
						JSONObject json = new JSONObject(str);
						// An empty errMsg means success. A missing errMsg or signTimes makes
						// getString throw, which is caught below and leaves the button and stored
						// date unchanged, with no toast.
						if (json.getString("errMsg").equals("")) {
							showLongToast(getString(R.string.signin_success)
									+ "\n"
									+ getString(R.string.signin_continuetime)
									+ json.getString("signTimes")
									+ getString(R.string.signin_continuetime1));
							// The date is saved only after success, so a failed request can be
							// retried the same day.
							getPref().setString("signdate",
									CommonUtil.formatDate(new Date()));
							signin_btn.setText(R.string.signin_arleady);
							signin_btn.setBackgroundResource(R.color.grey);
						} else {
							showLongToast(json.getString("errMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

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
