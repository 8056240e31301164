package com.dalrozo.vj.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.model.QdiData;
import com.dalrozo.vj.net.RequestClient;
import com.dalrozo.vj.utils.ImageLoader;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.utils.ShareUtils;

import org.json.JSONObject;

/**
 * 分享到新浪微博：取短链接后把文字和图片交给微博客户端，返回 5000
 */
public class WeiBoShareActivity extends BaseActivity {

	private QdiData data;
	private EditText contentEdit;

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_weiboshare");
	}

	@Override
	public void initView() {
		((TextView) findViewById(ResUtils.getViewId(this, "title"))).setText("分享到微博");
		contentEdit = (EditText) findViewById(ResUtils.getViewId(this, "content"));
		findViewById(ResUtils.getViewId(this, "back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(ResUtils.getViewId(this, "share")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	@Override
	public void initData() {
		data = (QdiData) getIntent().getSerializableExtra("data");
		// The edit box starts with the task title. The user's edited text is what gets shared.
		contentEdit.setText(data.getTitle());
	}

	private void share() {
		showLoading();
		new RequestClient().getShortUrl(this, data.getTaskId(), new RequestClient.ApiCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, boolean cached) {
				hideLoading();
				// The short link is read from result.data.shortUrl.
				String shortUrl = result.optJSONObject("data").optString("shortUrl");
				// Example of the posted text: "Title\n点击链接查看详情\n<shortUrl>".
				String text = contentEdit.getText().toString() + "\n点击链接查看详情\n" + shortUrl;
				// The result is set only when ShareUtils.send reports success. Otherwise the page
				// stays open, with no result and no message.
				if (ShareUtils.send(WeiBoShareActivity.this, ShareUtils.WEIBO_PACKAGE, null,
						ImageLoader.getInstance(WeiBoShareActivity.this).loadBitmap(data.getImageUrl()), text, data.getTitle(), "微博")) {
					setResult(5000);
					finish();
				}
			}

			@Override
			public void onFailure(String error, String msg) {
				hideLoading();
				Toast.makeText(WeiBoShareActivity.this, "分享失败，请重新分享", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
