package com.elnera.frament;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnera.adapter.AppItemAdapter;
import com.elnera.model.DataTask;
import com.elnera.ui.ShareActivity;
import com.elnera.ui.SigninActivity;
import com.elnera.ui.SystemActivity;
import com.elnera.util.CommonUtil;
import com.elnera.util.DataUtil;
import com.elnera.yysk.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/** Home tab: today's and all earnings, sign-in, system tasks and the share tasks (type 1). */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Task type requested from DataUtil for the share list.
     */
    private static final int SHARE_TYPE = 1;
    @ViewInject(R.id.home_today)
    private TextView todayTv;
    @ViewInject(R.id.home_total)
    private TextView totalTv;
    @ViewInject(R.id.home_signin_btn)
    private View signinBtn;
    @ViewInject(R.id.home_system_btn)
    private View systemBtn;
    @ViewInject(R.id.home_sharelv)
    private ListView shareLv;
    /**
     * The adapter shows this same list object, so reloadData clears and refills it in place
     * instead of replacing it.
     */
    private ArrayList<DataTask> shareTasks = new ArrayList<>();

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        signinBtn.setOnClickListener(this);
        systemBtn.setOnClickListener(this);
        shareLv.setAdapter(new AppItemAdapter(getActivity(), shareTasks));
        shareLv.setOnItemClickListener(this);
        reloadData();
    }

    public void reloadData() {
        // Returns early before injection or while detached, so callers may invoke it at any time.
        if (totalTv == null || getActivity() == null) return;
        String today = getPref().getString("todayTotal", "0");
        // A stored empty value is shown as 0.
        todayTv.setText(CommonUtil.NumTORMB(today.equals("") ? "0" : today));
        totalTv.setText(CommonUtil.NumTORMB(getPref().getTotal()));
        shareTasks.clear();
        shareTasks.addAll(DataUtil.getInstance(getActivity()).getTaskArrByType(SHARE_TYPE));
        ((BaseAdapter) shareLv.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Any view other than signinBtn opens SystemActivity.
        startActivity(new Intent(getActivity(), v == signinBtn ? SigninActivity.class : SystemActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // DataTask is Serializable, so the tapped task itself travels in the extra "object".
        startActivity(new Intent(getActivity(), ShareActivity.class)
                .putExtra("object", (DataTask) parent.getItemAtPosition(position)));
    }
}
