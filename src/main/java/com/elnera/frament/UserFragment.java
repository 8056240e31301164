package com.elnera.frament;

import android.widget.TextView;

import com.elnera.util.CommonUtil;
import com.elnera.yysk.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/** Me tab: the stored profile and balances. */
@ContentView(R.layout.fragment_user)
public class UserFragment extends BaseFragment {
    @ViewInject(R.id.me_uid)
    private TextView uidTv;
    @ViewInject(R.id.me_account)
    private TextView accountTv;
    @ViewInject(R.id.me_mobile)
    private TextView mobileTv;
    /**
     * These ids are also used by the other tabs; injection looks each one up only in this
     * fragment's layout.
     */
    @ViewInject(R.id.home_total)
    private TextView totalTv;
    @ViewInject(R.id.shop_balance)
    private TextView balanceTv;

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadData();
    }

    public void reloadData() {
        // uidTv stands for all the injected views, which are null until onCreateView has run.
        if (uidTv == null || getActivity() == null) return;
        uidTv.setText(getPref().getUid());
        accountTv.setText(getPref().getUserName());
        mobileTv.setText(getPref().getMobile());
        totalTv.setText(CommonUtil.NumTORMB(getPref().getTotal()));
        balanceTv.setText(CommonUtil.NumTORMB(getPref().getExchange()));
    }
}
