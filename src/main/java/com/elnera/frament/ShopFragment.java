package com.elnera.frament;

import android.widget.TextView;

import com.elnera.util.CommonUtil;
import com.elnera.yysk.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/** Exchange tab: the balance left to exchange. */
@ContentView(R.layout.fragment_shop)
public class ShopFragment extends BaseFragment {
    @ViewInject(R.id.shop_balance)
    private TextView balanceTv;

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadData();
    }

    public void reloadData() {
        if (balanceTv == null || getActivity() == null) return;
        balanceTv.setText(CommonUtil.NumTORMB(getPref().getExchange()));
    }
}
