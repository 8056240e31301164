package com.elnera.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elnera.model.GuideTask;
import com.elnera.yysk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/** The newcomer steps of the "object" extra, each with whether it is done. */
@ContentView(R.layout.activity_package)
public class PackageActivity extends BaseActivity {
    @ViewInject(R.id.steplv)
    private ListView steplv;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.package_title);
        // The "object" extra must be an ArrayList of GuideTask; the cast is unchecked, so another
        // element type fails only inside the loop.
        ArrayList<GuideTask> steps = (ArrayList<GuideTask>) getIntent().getSerializableExtra("object");
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        for (GuideTask step : steps) {
            Map<String, String> row = new HashMap<>();
            // Only state "1" counts as done, and the state must not be null. For example, id 3,
            // title "Share" and state "1" give "3. Share  " followed by the done text.
            row.put("title", step.getId() + ". " + step.getTitle() + "  "
                    + getString(step.getState().equals("1") ? R.string.done : R.string.undone));
            row.put("content", step.getContent());
            rows.add(row);
        }
        // The keys "title" and "content" map, in that order, onto app_title and app_summary of
        // item_app.
        steplv.setAdapter(new SimpleAdapter(this, rows, R.layout.item_app, new String[]{"title", "content"},
                new int[]{R.id.app_title, R.id.app_summary}));
    }
}
