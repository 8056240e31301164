package com.elnera.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnera.model.DataTask;
import com.elnera.yysk.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Detail of a system task: the task arrives under the "task" extra and is shown with its download
 * link.
 */
@ContentView(R.layout.activity_highprice)
public class HighPriceActivity extends BaseActivity {
	@ViewInject(R.id.task_title)
	private TextView titletv;
	@ViewInject(R.id.task_summary)
	private TextView summarytv;
	@ViewInject(R.id.task_dlurl)
	private TextView dlurltv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.taskdetail);
		// The "task" extra is required: without it mTask is null and the first setText throws.
		DataTask mTask = (DataTask) getIntent().getSerializableExtra("task");
		titletv.setText(mTask.getTitle());
		summarytv.setText(mTask.getSummary());
		// Label and link are joined as given, with no separator added between them.
		dlurltv.setText(getString(R.string.task_download) + mTask.getDlurl());
	}
}
