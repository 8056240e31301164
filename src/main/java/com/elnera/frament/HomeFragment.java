package com.elnera.frament;

import android.widget.TextView;

import com.elnera.util.CommonUtil;
import com.elnera.yysk.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/** Home tab: today's and all earnings. */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {
    @ViewInject(R.id.home_today)
    private TextView todayTv;
    @ViewInject(R.id.home_total)
    private TextView totalTv;

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadData();
    }

    public void reloadData() {
        if (totalTv == null || getActivity() == null) return;
        String today = getPref().getString("todayTotal", "0");
        todayTv.setText(CommonUtil.NumTORMB(today.equals("") ? "0" : today));
        totalTv.setText(CommonUtil.NumTORMB(getPref().getTotal()));
    }
}
