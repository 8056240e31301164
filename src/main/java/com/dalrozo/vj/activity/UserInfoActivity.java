package com.dalrozo.vj.activity;

import android.view.View;
import android.widget.TextView;

import com.dalrozo.vj.utils.ResUtils;

/**
 * 达到目标分享次数后的用户信息提示；确认后返回 2000
 */
public class UserInfoActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_userinfo");
	}

	@Override
	public void initView() {
		((TextView) findViewById(ResUtils.getViewId(this, "title"))).setText("用户信息");
		// Back and submit share this listener, so the caller gets 2000 either way and cannot tell
		// them apart.
		View.OnClickListener done = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(2000);
				finish();
			}
		};
		findViewById(ResUtils.getViewId(this, "submit")).setOnClickListener(done);
		findViewById(ResUtils.getViewId(this, "back")).setOnClickListener(done);
	}

	@Override
	public void initData() {
	}
}
