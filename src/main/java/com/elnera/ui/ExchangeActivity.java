package com.elnera.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnera.frament.ChargeFragment;
import com.elnera.util.CommonUtil;
import com.elnera.yysk.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Phone-credit exchange: hosts ChargeFragment under the stored balance.
 */
@ContentView(R.layout.activity_exchange)
public class ExchangeActivity extends BaseFragmentActivity {
	@ViewInject(R.id.exchange_balance)
	private TextView balancetv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.exchange);
		// Only on a fresh start: after recreation the fragment manager restores ChargeFragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.charge_container, new ChargeFragment()).commit();
		}
		ScoreChange();
	}

	/** Shows the stored balance again; ChargeFragment calls it after an exchange. */
	public void ScoreChange() {
		// getExchange() must hold a whole number; NumTORMB parses it as a long, so 250000 shows as
		// 2.50.
		balancetv.setText(getString(R.string.exchange_balance, CommonUtil.NumTORMB(getPref().getExchange())));
	}
}
