package com.solsatia.c;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatia.util.Drawables;
import com.solsatia.util.Utils;

/**
 * 网络不可用对话框：创建即显示，按钮去设置网络
 */
public class DialogView extends android.app.Dialog {
	private final Button button;

	public DialogView(Context context) {
		super(context);
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside taps do not close it.
		setCancelable(false);
		int dp = Utils.dp(context, 1);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(20 * dp, 20 * dp, 20 * dp, 20 * dp);
		TextView text = new TextView(context);
		text.setText("当前网络不可用，请设置网络");
		text.setTextSize(15);
		button = new Button(context);
		button.setText("设置网络");
		button.setTextColor(Color.WHITE);
		button.setPadding(0, 0, 0, 0);
		button.setBackgroundDrawable(Drawables.createBackground(90 * dp, 30 * dp));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(90 * dp, 30 * dp);
		lp.topMargin = 16 * dp;
		layout.addView(text);
		layout.addView(button, lp);
		setContentView(layout);
		// Shown from the constructor, so it must be built on the UI thread with a context that can
		// show windows. The button listener is attached after the dialog is already visible.
		show();
	}

	public void setButtonListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}
}
