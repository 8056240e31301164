package com.dalrozo.vj.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.model.CpaTask;
import com.dalrozo.vj.utils.DownloadService;
import com.dalrozo.vj.utils.ResUtils;

/**
 * 应用下载（CPA）任务详情：下载按钮交给DownloadService下载并安装
 */
public class CpaTaskInfoActivity extends BaseActivity {
	private CpaTask cpaTask;
	private String rid;
	private TextView titleView;
	private TextView descView;
	private TextView downloadButton;

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_cpataskinfo");
	}

	@Override
	public void initView() {
		titleView = (TextView) findViewById(ResUtils.getViewId(this, "title"));
		descView = (TextView) findViewById(ResUtils.getViewId(this, "description"));
		downloadButton = (TextView) findViewById(ResUtils.getViewId(this, "download"));
		findViewById(ResUtils.getViewId(this, "back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		// The CpaTask is passed under the key "qdiAliad". If it is missing, the next line throws.
		cpaTask = (CpaTask) getIntent().getSerializableExtra("qdiAliad");
		rid = getIntent().getStringExtra("rid");
		titleView.setText(cpaTask.getTitle());
		descView.setText(cpaTask.getDescription());
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});
	}

	private void startDownload() {
		String reportUrl = cpaTask.getReportUrl();
		// A reportUrl of "0" means no report URL and is left as is. A missing key parses as "",
		// which still gets rid appended. Example: "r?a=1" with rid "9" gives "r?a=1&rid=9", and
		// "r" gives "r?rid=9".
		if (!"0".equals(reportUrl) && rid != null) { // 上报时带上列表的rid
			reportUrl += (reportUrl.contains("?") ? "&" : "?") + "rid=" + rid;
		}
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("requestType", 0);
		intent.putExtra("requestMethodName", "GET");
		intent.putExtra("requestAction", "requestDownload");
		intent.putExtra("url", cpaTask.getDownloadUrl());
		intent.putExtra("savePath", getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
		// The APK file name and the installed package name are both taken from pkgName.
		intent.putExtra("fileName", cpaTask.getPkgName() + ".apk");
		intent.putExtra("packageName", cpaTask.getPkgName());
		intent.putExtra("displayname", cpaTask.getTitle());
		intent.putExtra("reportUrl", reportUrl);
		intent.putExtra("adunitid", cpaTask.getAid());
		startService(intent);
		Toast.makeText(this, "开始下载" + cpaTask.getTitle(), Toast.LENGTH_SHORT).show();
		// The result is set before finish so the caller receives 1000.
		setResult(1000); // 返回后列表刷新
		finish();
	}
}
