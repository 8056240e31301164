package com.dalrozo.vj.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.model.CpaTask;
import com.dalrozo.vj.model.QdiData;
import com.dalrozo.vj.utils.ResUtils;

import java.util.ArrayList;

/**
 * 任务列表：应用任务在前，分享任务在后；分享按钮打开底部分享栏。
 */
public class TaskAdapter extends BaseAdapter {

	/**
	 * Shown rows start with all CPA tasks, followed by all share tasks.
	 */
	private final QdiActivity activity;
	private ArrayList<QdiData> tasks;
	private ArrayList<CpaTask> cpaTasks;
	public boolean downloadAdNextPage;

	public TaskAdapter(QdiActivity activity, ArrayList<QdiData> tasks) {
		this.activity = activity;
		this.tasks = tasks;
	}

	public void setTasks(ArrayList<QdiData> tasks) {
		this.tasks = tasks;
	}

	public void setCpaTasks(ArrayList<CpaTask> cpaTasks) {
		this.cpaTasks = cpaTasks;
	}

	/**
	 * A null list counts as empty, so either list may be unset.
	 */
	private int cpaCount() {
		return cpaTasks == null ? 0 : cpaTasks.size();
	}

	@Override
	public int getCount() {
		return cpaCount() + (tasks == null ? 0 : tasks.size());
	}

	@Override
	public Object getItem(int position) {
		// CPA rows come first. With 2 CPA tasks and 3 share tasks, position 3 maps to
		// tasks.get(1).
		return position < cpaCount() ? cpaTasks.get(position) : tasks.get(position - cpaCount());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows keep their old text and listener, so every branch below resets all
			// three views.
			convertView = LayoutInflater.from(activity).inflate(ResUtils.getLayoutId(activity, "vj_item_task"), parent, false);
		}
		TextView title = (TextView) convertView.findViewById(ResUtils.getViewId(activity, "item_title"));
		TextView desc = (TextView) convertView.findViewById(ResUtils.getViewId(activity, "item_desc"));
		TextView share = (TextView) convertView.findViewById(ResUtils.getViewId(activity, "item_share"));
		Object item = getItem(position);
		if (item instanceof CpaTask) {
			CpaTask cpa = (CpaTask) item;
			title.setText(cpa.getTitle());
			desc.setText(cpa.getDescription());
			// The share button is hidden on CPA rows, so a listener left from a recycled share row
			// cannot fire.
			share.setVisibility(View.GONE);
		} else {
			final QdiData task = (QdiData) item;
			title.setText(task.getTitle());
			// A shareType of "0" means no revenue. Otherwise the text is the revenue plus
			// QdiActivity.unit.
			desc.setText("0".equals(task.getShareType()) ? "友情转发" : "转发收益 " + task.getShareRevenue() + QdiActivity.unit);
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.selectTask(task);
				}
			});
		}
		return convertView;
	}
}
