package com.dalrozo.vj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrozo.vj.model.TaskItem;

import java.util.ArrayList;

/**
 * 兑换金额网格，选中项高亮
 */
public class GridAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<TaskItem> items;
	/**
	 * Defaults to 0, so the first item shows as selected until setSelectedPosition is called.
	 */
	private int selectedPosition;

	public GridAdapter(Context context, ArrayList<TaskItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// A redraw is required because the highlight is computed in getView.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are cast to TextView, so every row must be a plain TextView.
		TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
		text.setGravity(Gravity.CENTER);
		// The padding is in raw pixels, not dp.
		text.setPadding(0, 30, 0, 30);
		text.setText(items.get(position).getName());
		boolean selected = position == selectedPosition;
		text.setBackgroundColor(selected ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0xEE, 0xEE, 0xEE));
		text.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
		return text;
	}
}
