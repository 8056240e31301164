package com.elnera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnera.model.DataTask;
import com.elnera.yysk.R;

import java.util.ArrayList;

/** Rows of tasks (title and summary); it shows the very list object it was given. */
public class AppItemAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's own list is kept, so changes to it show after notifyDataSetChanged.
     */
    private final ArrayList<DataTask> tasks;

    public AppItemAdapter(Context context, ArrayList<DataTask> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public DataTask getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the task's id.
        return tasks.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no view can be reused; a reused row has both texts
        // overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        DataTask task = tasks.get(position);
        ((TextView) convertView.findViewById(R.id.app_title)).setText(task.getTitle());
        ((TextView) convertView.findViewById(R.id.app_summary)).setText(task.getSummary());
        return convertView;
    }
}
