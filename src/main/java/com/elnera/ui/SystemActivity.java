/*
 * Lists the tasks of type 8 held by DataUtil, showing an empty-state panel instead of the list
 * when there are none. The refresh button and the empty panel's button both fetch fresh data from
 * the server. On success the tasks list is cleared and refilled in place rather than reassigned,
 * because it is the list object handed to the adapter. Tapping a row opens HighPriceActivity with
 * the chosen task, and each resume checks the stored device id.
 */
package com.elnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnera.adapter.AppItemAdapter;
import com.elnera.model.DataTask;
import com.elnera.util.CommonUtil;
import com.elnera.util.DataUtil;
import com.elnera.yysk.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forward)
public class SystemActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.tasklv)
	private ListView tasklv;
	@ViewInject(R.id.notasklin)
	private LinearLayout notasklin;
	@ViewInject(R.id.notaskbtn)
	private TextView notaskbtn;
	@ViewInject(R.id.load_btn)
	private ImageView load_btn;
	@ViewInject(R.id.load_progress)
	private ProgressBar load_progress;
	private AppItemAdapter mAppAdapter;
	/**
	 * After onCreate this list is only cleared and refilled, never reassigned, so it stays the
	 * object passed to the adapter.
	 */
	private ArrayList<DataTask> tasks = new ArrayList<DataTask>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_system);
		// 点击刷新按钮
		load_btn.setOnClickListener(this);
		notaskbtn.setOnClickListener(this);

		// 获取App列表
		tasks = DataUtil.getInstance(SystemActivity.this).getTaskArrByType(8);
		mAppAdapter = new AppItemAdapter(SystemActivity.this, tasks);
		tasklv.setAdapter(mAppAdapter);
		tasklv.setOnItemClickListener(this);
		// Exactly one of the empty panel and the list is visible, chosen by whether the list is
		// empty.
		if (tasks.size() == 0) {
			notasklin.setVisibility(View.VISIBLE);
			tasklv.setVisibility(View.GONE);
		} else {
			notasklin.setVisibility(View.GONE);
			tasklv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen warns again for as long as the id
		// check fails.
		checkDeviceId();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void checkDeviceId() {
		// 先检查设备ID是否正确
		if (!CommonUtil.isDevIdRight(getPref().getDeviceId())) {
			showLongToast(getString(R.string.deviceid_excepation));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both ids fall through to the same refresh; the button is swapped for a spinner until
		// onLoadDone runs.
		case R.id.load_btn:// 刷新
		case R.id.notaskbtn:// 刷新
			load_btn.setVisibility(View.GONE);
			load_progress.setVisibility(View.VISIBLE);
			DataUtil.getInstance(SystemActivity.this).getDataFromServr(
					new DataUtil.onLoadListener() {

						@Override
						public void onLoadDone(boolean isSuccess) {
							// On failure the list and panel stay as they were; only the spinner is
							// swapped back for the button.
							if (isSuccess) {
								tasks.clear();
								tasks.addAll(DataUtil.getInstance(
										SystemActivity.this).getTaskArrByType(
										8));
								mAppAdapter.notifyDataSetChanged();
								if (tasks.size() == 0) {
									notasklin.setVisibility(View.VISIBLE);
									tasklv.setVisibility(View.GONE);
								} else {
									notasklin.setVisibility(View.GONE);
									tasklv.setVisibility(View.VISIBLE);
								}
							}
							load_progress.setVisibility(View.GONE);
							load_btn.setVisibility(View.VISIBLE);
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's task is passed under the key "task", unlike the "object" key that
		// ShareActivity reads.
		final DataTask mTask = (DataTask) parent.getItemAtPosition(position);
		Intent mIntent = new Intent(this, HighPriceActivity.class);
		mIntent.putExtra("task", mTask);
		startActivity(mIntent);
	}

}
