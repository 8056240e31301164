package com.elnera.frament;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnera.ui.ExchangeActivity;
import com.elnera.util.CommonUtil;
import com.elnera.yysk.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/** Exchange tab: the balance left to exchange. */
@ContentView(R.layout.fragment_shop)
public class ShopFragment extends BaseFragment {
    @ViewInject(R.id.shop_balance)
    private TextView balanceTv;
    @ViewInject(R.id.shop_exchange_btn)
    private View exchangeBtn;

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment handles the click itself and opens ExchangeActivity.
        exchangeBtn.setOnClickListener(this);
        reloadData();
    }

    public void reloadData() {
        // Skipped until injection has run and while the fragment is detached.
        if (balanceTv == null || getActivity() == null) return;
        balanceTv.setText(CommonUtil.NumTORMB(getPref().getExchange()));
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), ExchangeActivity.class));
    }
}
