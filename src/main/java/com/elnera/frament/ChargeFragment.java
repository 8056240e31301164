/*
 * Lets the user exchange the stored lebi count for phone credit of 30, 50 or 100. check() reads
 * the radio group, phone field and password into the shared fields chargenum, payAccount and pwd
 * and validates them, so it must run before getNoticeBeforeEx() and sendExchange(), which read
 * those fields. onClick shows a confirmation built from them, and on confirm shows a loading
 * dialog and sends the request. On success the stored count drops by 100000 per unit of chargenum,
 * the inputs are cleared, listeners are notified, and a dialog offers to open the exchange list
 * page.
 */
package com.elnera.frament;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.dao.JsonStrDao;
import com.elnera.model.JsonStr;
import com.elnera.ui.BindMobileActivity;
import com.elnera.ui.ExchangeActivity;
import com.elnera.ui.WebActivity;
import com.elnera.util.CommonUtil;
import com.elnera.util.DialogUtil;
import com.elnera.util.HttpUtil;
import com.elnera.util.PreferenceUtil;
import com.elnera.yysk.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_donate)
public class ChargeFragment extends BaseFragment {
	@ViewInject(R.id.lezhuan_password_edit)private EditText lezhuan_password;
	@ViewInject(R.id.donate_explain)private TextView detail;
	@ViewInject(R.id.sure_btn)private Button sure;
	/**
	 * Read from preferences in onActivityCreated, compared in check() against 100000 per unit of
	 * chargenum, and overwritten with the new total after a successful exchange.
	 */
	private long lebi;
	@ViewInject(R.id.chargetype_group)
	private RadioGroup charge_type;
	@ViewInject(R.id.uid_edit)private EditText phonenum;
	/**
	 * Passed unchanged as the first argument of every exchange request.
	 */
	private static final String  default_payTyp="3";//默认提现方式
	private long donate_money;
	private Activity activity;
	@ViewInject(R.id.forgetpassword)private TextView forgetpass;
	/**
	 * Trimmed copies of the phone and password inputs, filled by check() and sent by
	 * sendExchange().
	 */
	private String payAccount = "";
	private String pwd = "";
	
	/**
	 * Takes the amount from chargenum as set by the last check(), but reads the phone number live
	 * from the field, untrimmed, rather than from payAccount.
	 */
	private String getNoticeBeforeEx(){
		String notice="提现金额为："+chargenum+"元"+"\n";
		notice += "提现方式：话费"+"\n";
		notice += "手机号："+phonenum.getText().toString()+"\n";
		notice += "预计到账时间："+CommonUtil.getExchangeDate();
		return notice;
	}
	
	/**
	 * Starts at 0, which check() treats as nothing selected; check() only assigns it when a known
	 * radio button id matches and never resets it.
	 */
	int chargenum = 0;
	
	private void sendExchange(){
		// Sends the pay type, account, amount and password gathered by check(); every callback
		// runs on the request's completion, and onFinished closes the loading dialog opened in
		// onClick.
		HttpUtil.requestExchange(activity,default_payTyp,payAccount,String.valueOf(chargenum),pwd,new Callback.CommonCallback<String>() {
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable throwable, boolean arg1) {
						Toast.makeText(activity, R.string.charge_fail, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinished() {
						// Runs after success, error and cancel alike, so the loading dialog always
						// closes. onError shows the failure toast; onCancelled shows nothing.
						closeLoadingDialog();
					}

					@Override
					public void onSuccess(String result) {
						try {
							// Parsing first means a non-JSON body throws and lands in the catch
							// below, which shows the failure toast instead of updating the count.
							JSONObject json = new JSONObject(result);
							closeLoadingDialog();
							// Failure is detected by the substring anywhere in the raw body; if
							// the text appears without a top-level errMsg key, getString throws
							// and the catch shows the plain failure toast.
							if (result.contains("errMsg")) {
								Toast.makeText(activity,
										getResources().getString(R.string.charge_fail)+ "!\n"+ json.getString("errMsg")
										,Toast.LENGTH_LONG).show();
							} else {
								// Recomputes from the stored value, not from lebi. Example: stored
								// 5000000 and chargenum 30 gives 5000000 - 30 * 100000L = 2000000.
								// The L suffix keeps the product in long arithmetic.
								long ex = Long.parseLong(PreferenceUtil.getInstance(activity).getExchange());
								ex -= chargenum * 100000L;
								getPref().setExchange(String.valueOf(ex));// 更新乐币
								lebi = ex;
								phonenum.setText("");
								lezhuan_password.setText("");
								// The host activity is cast directly, so this fragment must sit
								// inside an ExchangeActivity or the cast throws after the count
								// has already been saved.
								activity.sendBroadcast(new Intent("com.elnera.score"));
								((ExchangeActivity) activity).ScoreChange();
								DialogUtil.showSingleBtnDialog(activity, 
										getResources().getString(R.string.exchange_result_line1), 
										getResources().getString(R.string.exchange_result_line2),
										getResources().getString(R.string.sure), 
										new DialogInterface.OnClickListener() {
											// Tapping the result dialog's button opens the
											// exchange list URL in the app's web page under the
											// me_menu7 title.
											public void onClick(
													DialogInterface arg0, int arg1) {
												String myurl = HttpUtil.getUrlExchangeList(activity);
												CommonUtil.ToWebActivity(activity, getString(R.string.me_menu7), myurl);
											}
										});
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(activity, R.string.charge_fail,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	/**
	 * Checks run in a fixed order and the first failure shows its message and returns false:
	 * selection, phone, password, balance, then bound mobile. Only when all pass does it return
	 * true.
	 */
	public boolean check() {
		switch (charge_type.getCheckedRadioButtonId()) {
		case R.id.chargetype_30:
			chargenum = 30;
			break;
		case R.id.chargetype_50:
			chargenum = 50;
			break;
		case R.id.chargetype_100:
			chargenum = 100;
			break;
		}
		payAccount = phonenum.getText().toString().trim();
		pwd = lezhuan_password.getText().toString().trim();
		
		if (chargenum==0) {
			showShortToast(getString(R.string.charge_entertoexchange));
			return false;
		}
		else if (payAccount.equals("")) {
			showShortToast(getString(R.string.charge_uid_notnull));
			return false;
		} else if (pwd.equals("")) {
			showShortToast(getString(R.string.password_notnull));
			return false;
		} else if (lebi < 100000 * chargenum) {
			showShortToast(getString(R.string.not_enouchlebi));
			return false;
		} else if(PreferenceUtil.getInstance(activity).getMobile().equals("")){
			DialogUtil.showDialog(activity,getString(R.string.notice),
					getString(R.string.bindmobile_detail), getString(R.string.sure), getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startActivity(new Intent(activity, BindMobileActivity.class));
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
			return false;
		}
		return true;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //这里是为了获取当前的Activity 
        activity = getActivity();

        // Read on activity creation and updated after each exchange. A non-numeric stored value
        // throws here.
        lebi = Long.parseLong(getPref().getExchange());//剩余乐币数目
        // Pre-fills the target phone with the stored mobile, which may be an empty string.
        phonenum.setText(getPref().getMobile());
		// The explanation text comes from a locally stored entry named donate_detail; when it is
		// missing, the layout's own text stays.
		JsonStr detailjson=JsonStrDao.getInstance(activity).queryByName("donate_detail");
		if(detailjson!=null){
			detail.setText(detailjson.getJsonstr());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content=super.onCreateView(inflater, container, savedInstanceState);
		// Both the confirm button and the forgot-password link route to this fragment's onClick.
		sure.setOnClickListener(this);//确定兑换按钮监听
		forgetpass.setOnClickListener(this);//忘记密码
		return content;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpassword:
			// Opens the forgot-password page in WebActivity, passing its title and URL as extras.
			Intent mIntent = new Intent(activity,WebActivity.class);
			mIntent.putExtra("title", getString(R.string.forget_password));
			String url = HttpUtil.getUrlForgetPass(activity);
			mIntent.putExtra("url", url);
			startActivity(mIntent);
			break;
		case R.id.sure_btn:
			// Nothing is sent until the user confirms the dialog; cancel does nothing, and confirm
			// shows the loading dialog before the request starts.
			if(check()){
				DialogUtil.showDialog(activity,getString(R.string.charge_before_title),getNoticeBeforeEx(),
	        			getResources().getString(R.string.sure),
	        			getResources().getString(R.string.cancel), 
	        			new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface arg0, int arg1) {
	        					showLoadingDialog();
	        					//详细兑换请求
	        					sendExchange();
	        				}
	        			}, new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface arg0, int arg1) {
	        				}
	        			}
	        	);
			}
			break;
		}
	}
	
}
