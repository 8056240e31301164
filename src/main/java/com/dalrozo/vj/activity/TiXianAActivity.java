/*
 * Submits an exchange request against the user's balance. initData reads the balance from the
 * "curcash" extra, fetches the option list for type "2" and wires the submit and back buttons.
 * Each option's value becomes selectedChannelId, with the first option preselected once the list
 * arrives. Submit checks both text fields and the balance before recharge posts the request, and
 * success returns result 3000 to the caller and closes. Entered text, options and the selected
 * index live in fields, so onConfigurationChanged can re-inflate the layout and restore them.
 */
package com.dalrozo.vj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.adapter.GridAdapter;
import com.dalrozo.vj.model.TaskItem;
import com.dalrozo.vj.net.RequestClient;
import com.dalrozo.vj.utils.ResUtils;
import com.dalrozo.vj.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付宝充值
 */
public class TiXianAActivity extends BaseActivity {
	private RelativeLayout backLayout;
	
	private TextView submitButton;
	private TextView titleView;
	private EditText usernameEdit;
	private EditText accountEdit;
	private MyGridView gridView;
	private GridAdapter gridAdapter;
	private String selectedChannelId;
	private ArrayList<TaskItem> taskItems;
	private RequestClient requestClient;
	/**
	 * Text carried across a configuration change; empty on first open.
	 */
	private String savedUsername = "";
	private String savedAccount = "";
	/**
	 * Grid position reapplied after re-inflation; it starts at 0 to match the first option
	 * preselected on load.
	 */
	private int selectedIndex = 0;
	private String curCash;

	private void initViews() {
		titleView = (TextView) findViewById(ResUtils.getViewId(this, "title"));
		usernameEdit = (EditText) findViewById(ResUtils.getViewId(this, "username"));
		accountEdit = (EditText) findViewById(ResUtils.getViewId(this, "account"));
		submitButton = (TextView) findViewById(ResUtils.getViewId(this, "submit"));
		gridView = (MyGridView) findViewById(ResUtils.getViewId(this, "recyclerview"));
		backLayout = (RelativeLayout) findViewById(ResUtils.getViewId(this, "back"));
	}

	@Override
	public int getLayoutId() {
		return ResUtils.getLayoutId(this, "vj_activity_tixianz");
	}

	@Override
	public void initView() {
		initViews();
	}

	@Override
	public void initData() {
		requestClient = new RequestClient();
		Intent intent = getIntent();
		curCash = intent.getStringExtra("curcash");
		loadChannels();
		bindListeners();
	}

	private void bindListeners() {
		
		titleView.setText("支付宝");
		usernameEdit.setText(savedUsername);
		accountEdit.setText(savedAccount);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until options load, selectedChannelId is null and submit does nothing.
				if (!TextUtils.isEmpty(selectedChannelId)) {
					String username = usernameEdit.getText().toString().trim();
					String account = accountEdit.getText().toString().trim();
					if (TextUtils.isEmpty(username)) {
						showToast(TiXianAActivity.this, "收款人不能为空");
					} else if (TextUtils.isEmpty(account)) {
						showToast(TiXianAActivity.this, "账号不能为空");
					} else {
						// 判断余额是否充足
						double balance = Double.parseDouble(curCash);
						// Option values are divided by 100 before the comparison. Value "500"
						// gives 5.0, so a balance of "4.2" shows the insufficient-balance toast
						// and "5" proceeds. curCash must parse as a number.
						double amount = Double.parseDouble(selectedChannelId) / 100;

						if (balance < amount) {
							showToast(TiXianAActivity.this, "余额不足");
						} else {
							TiXianAActivity.this.recharge(account, username);
						}
					}
				}
			}

		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TiXianAActivity.this.finish();
			}
		});
	}

	private void loadChannels() {
		showLoading();
		requestClient.getExchangeList(this, "2",
				new RequestClient.ApiCallback<JSONObject>() {

					@Override
					public void onFailure(String errorCode, String msg) {
						hideLoading();

					}

					@Override
					public void onSuccess(JSONObject result, boolean cache) {
						hideLoading();
						// Only result "1" builds the list; any other reply, like a failure, just
						// hides the loading indicator and leaves the grid empty.
						String flag = result.optString("result");
						if ("1".equals(flag)) {
							try {
								JSONArray data = result.optJSONArray("data");
								taskItems = new ArrayList<TaskItem>();
								TaskItem taskItem;
								for (int i = 0; i < data.length(); i++) {
									taskItem = new TaskItem();
									taskItem.parseJson(data.optJSONObject(i));
									taskItems.add(taskItem);
								}
								// An empty data array makes get(0) throw, which, like a missing
								// array, is caught and sets taskItems to null; setupGrid still
								// runs with that null list.
								selectedChannelId = taskItems.get(0).getValue();
							} catch (Exception e) {
								taskItems = null;
								e.printStackTrace();
							}
							setupGrid();
						}
					}
				});
	}

	private void selectItem(int position) {
		// Keeps the submitted value, the adapter's highlight and the index for re-inflation in
		// step.
		selectedChannelId = taskItems.get(position).getValue();
		gridAdapter.setSelectedPosition(position);
		selectedIndex = position;
	}

	private void setupGrid() {
		gridAdapter = new GridAdapter(this, taskItems);
		// A transparent selector leaves the adapter's own highlight as the only sign of selection.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem(position);

			}
		});
	}

	private void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	private void recharge(String account, String username) {
		// Sends type "2" and the chosen value, two empty arguments, then account and username.
		requestClient.submitExchange(this, "2", selectedChannelId, "", "",
				account, username, new RequestClient.ApiCallback<JSONObject>() {

					@Override
					public void onFailure(final String errorCode,
							final String msg) {
						showToast(TiXianAActivity.this, "充值失败");
					}

					@Override
					public void onSuccess(final JSONObject result, boolean cache) {
						if (result.optString("result").equals("1")) {
							TiXianAActivity.this.setResult(3000);
							showToast(TiXianAActivity.this, "充值成功");
							TiXianAActivity.this.finish();
						} else {
							showToast(TiXianAActivity.this, "充值失败");
						}
					}
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Text is read from the old views before setContentView replaces them; bindListeners
		// writes it into the new fields.
		savedUsername = usernameEdit.getText().toString().trim();
		savedAccount = accountEdit.getText().toString().trim();
		// 设置内容视图
		setContentView(ResUtils.getLayoutId(this, "vj_activity_tixianz"));
		initViews();
		bindListeners();

		// taskItems不为空在去填充其他组件
		if (taskItems != null) {
			// The grid is rebuilt only once options have loaded, then the saved selection is
			// reapplied to the new adapter.
			setupGrid();
			selectItem(selectedIndex);
		}
	}

}
