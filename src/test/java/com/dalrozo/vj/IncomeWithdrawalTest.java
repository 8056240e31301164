package com.dalrozo.vj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrozo.vj.activity.MyincomeActivity;
import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.activity.TiXianAActivity;
import com.dalrozo.vj.stub.TaskWallServer;
import com.elnera.yysk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class IncomeWithdrawalTest extends VjTestBase {

	@Test
	public void incomeOpensAlipayWithdrawal() throws Exception {
		// The wall screen is opened only as the way to reach the income screen.
		QdiActivity q = openList();
		view(q, R.id.close).performClick();
		view(q, R.id.list).performClick();
		MyincomeActivity income = next(q, MyincomeActivity.class);
		TextView balance = (TextView) view(income, R.id.income);
		// The balance comes from the server, so the field is filled only after its reply.
		await(() -> balance.getText().toString().equals("25.00"));
		view(income, R.id.withdraw).performClick();
		TiXianAActivity tx = next(income, TiXianAActivity.class);
		GridView grid = (GridView) view(tx, R.id.recyclerview);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

		EditText user = (EditText) view(tx, R.id.username), account = (EditText) view(tx, R.id.account);
		// The checks run in order: payee first, then account, then balance.
		view(tx, R.id.submit).performClick();
		assertEquals("收款人不能为空", ShadowToast.getTextOfLatestToast());
		user.setText("张三");
		view(tx, R.id.submit).performClick();
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		account.setText("zs@example.com");
		// Position 2 is the third of the three amounts; it exceeds the balance, so the submit is
		// refused and the screen stays open.
		grid.performItemClick(null, 2, 2); // 50元 > 25.00
		view(tx, R.id.submit).performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertFalse(tx.isFinishing());

		grid.performItemClick(null, 0, 0); // 10元
		view(tx, R.id.submit).performClick();
		await(tx::isFinishing);
		// The server balance drops by the chosen amount: 25.00 - 10 = 15.00.
		assertEquals(3000, shadowOf(tx).getResultCode());
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertEquals("15.00", TaskWallServer.balance());

		// Robolectric does not deliver results, so the 3000 result is handed back here; the income
		// screen then reloads its balance.
		shadowOf(income).receiveResult(shadowOf(income).getNextStartedActivityForResult().intent, 3000, null);
		await(() -> balance.getText().toString().equals("15.00"));
		assertTrue(TaskWallServer.requests("exchange/submit").get(0).get("account").equals("zs@example.com"));
	}
}
