/*
 * Shows the user's invite details and routes taps to related screens. onActivityCreated sets the
 * level badge from the stored introlvl value, shows the invite code and wires the click listeners,
 * while reloadData() fills the invite total and invite count from preferences when called. Taps
 * open the invite record screen, the member level web page, a copy dialog for the code, a QR
 * dialog for the invite link, the spread screen or the share panel.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnera.app.MyApplication;
import com.elnera.ui.RecordActivityOld;
import com.elnera.ui.SpreadActivity;
import com.elnera.util.CommonUtil;
import com.elnera.util.DialogUtil;
import com.elnera.util.HttpUtil;
import com.elnera.util.MyDialog;
import com.elnera.util.ShareUtil;
import com.elnera.yysk.R;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_invite)
public class InviteFragment extends BaseFragment implements  View.OnClickListener{
	@ViewInject(R.id.invitecode)private TextView inviteCodeTv;
	@ViewInject(R.id.userlv)private ImageView userLv;
	@ViewInject(R.id.codelin)private LinearLayout codelin;
	@ViewInject(R.id.inviteimg)private LinearLayout inviteimg;
	@ViewInject(R.id.invitelin)private LinearLayout inviteLin;
	@ViewInject(R.id.invitebtn)private Button invitebtn;
	/**
	 * Captured in onCreate and used as the context for the record intents and the level page.
	 */
	private Activity mActivity;
	@ViewInject(R.id.invitepersonnum)private TextView userPersonnum;
	@ViewInject(R.id.invitetotal)private TextView userTotal;
	@ViewInject(R.id.invite_record)private TextView invite_record;
	@ViewInject(R.id.invite_title)private TextView invite_title;
	@ViewInject(R.id.inviterecord_lin)private LinearLayout inviterecord_lin;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		invite_record.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An empty or missing introlvl shows the level-1 badge.
		String userlvl =getPref().getString("introlvl","");
		setLvImage(userlvl);
		userLv.setOnClickListener(this);
		inviteCodeTv.setText(CommonUtil.getInviteCode(getActivity()));
		codelin.setOnClickListener(this);
		inviteimg.setOnClickListener(this);
		inviteLin.setOnClickListener(this);
		invitebtn.setOnClickListener(this);
		inviterecord_lin.setOnClickListener(this);
	}

	/**
	 * Reads preferences on each call and needs the injected views, so it must run after
	 * onCreateView.
	 */
	public void reloadData() {
		DecimalFormat df = new DecimalFormat("#.##");
		// The stored total goes through CommonUtil.NumTOBi1, is parsed as a float and divided by
		// 10. If that returns "125", the label shows 12.5, formatted with at most two decimals. A
		// non-numeric result throws NumberFormatException.
		double d = Float.parseFloat(CommonUtil.NumTOBi1(getPref().getString("inviteTotal", "0")))/10;
		userTotal.setText(df.format(d));
		userPersonnum.setText(getPref().getString("inviteSize", "0"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// The record text and the record row open the same screen with order 2.
			case R.id.invite_record:
				Intent recordIntent = new Intent(mActivity,RecordActivityOld.class);
				recordIntent.putExtra("order", 2);
				startActivity(recordIntent);
				break;
			case R.id.userlv:
				CommonUtil.ToWebActivity(mActivity, getString(R.string.me_menu2),HttpUtil.getUrlMemberLvl(getActivity()));
				break;
			case R.id.inviterecord_lin:
				Intent intent = new Intent(mActivity,RecordActivityOld.class);
				intent.putExtra("order", 2);
				startActivity(intent);
				break;
			case R.id.codelin:
				// The dialog already says the code is copied, but the copy only happens when its
				// button is tapped.
				DialogUtil.showSingleBtnDialog(getContext(),getString(R.string.notice),
					getString(R.string.feedback_copy_succ),getString(R.string.hasknown),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						CommonUtil.ClipStr(getActivity(), 
								CommonUtil.getInviteCode(getActivity()));
					}
				});
				break;
			case R.id.inviteimg:
				// Builds a 200 by 200 QR image of the invite link and shows it with the user id as
				// caption.
				String inviteurl = "http://www.invite.example/r/"+CommonUtil.getInviteCode(getActivity());
				new MyDialog(getActivity()).showMyCode("ID:"+getPref().getUid()
						, CommonUtil.createQRImage(inviteurl, 200, 200));

				break;
			case R.id.invitelin:
				startActivity(new Intent(getActivity(), SpreadActivity.class));
				break;
			case R.id.invitebtn:
				// Sets the shared application field to 3 before the share panel is created and
				// shown.
				MyApplication.getInstance().WHAT_SDK=3;
				ShareUtil share = new ShareUtil(getActivity());
				share.show();
				break;
		}
	}
	
	/**
	 * Maps "1" to "11" onto badges lv_1 to lv_11, so "7" shows lv_7; any other number leaves the
	 * current image unchanged. A non-numeric string throws NumberFormatException from parseInt.
	 */
	public void setLvImage(String lvnumber) {
		// 得到等级
		if (lvnumber.isEmpty()) {
			userLv.setImageResource(R.drawable.lv_1);
		} 
		else {
			int index = Integer.parseInt(lvnumber);
			switch (index) {
			case 1:
				userLv.setImageResource(R.drawable.lv_1);
				break;

			case 2:
				userLv.setImageResource(R.drawable.lv_2);
				break;

			case 3:
				userLv.setImageResource(R.drawable.lv_3);
				break;

			case 4:
				userLv.setImageResource(R.drawable.lv_4);
				break;
			case 5:
				userLv.setImageResource(R.drawable.lv_5);
				break;

			case 6:
				userLv.setImageResource(R.drawable.lv_6);
				break;

			case 7:
				userLv.setImageResource(R.drawable.lv_7);
				break;

			case 8:
				userLv.setImageResource(R.drawable.lv_8);
				break;

			case 9:
				userLv.setImageResource(R.drawable.lv_9);
				break;

			case 10:
				userLv.setImageResource(R.drawable.lv_10);
				break;

			case 11:
				userLv.setImageResource(R.drawable.lv_11);
				break;
			}
		}
	}
}
