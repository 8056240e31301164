package com.solsatia.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class Drawables {

	/**
	 * 按钮背景：橙色圆角，按下时深色
	 */
	public static Drawable createBackground(int w, int h) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, shape(Color.rgb(178, 84, 0), w, h));
		// The empty state set matches everything, so it must be added after the pressed state,
		// because StateListDrawable uses the first match.
		drawable.addState(new int[0], shape(Color.rgb(240, 120, 0), w, h));
		return drawable;
	}

	private static Drawable shape(int color, int w, int h) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		// The radius is a fifth of the height, for example 6 px for a 30 px tall button.
		shape.setCornerRadius(h / 5f);
		shape.setSize(w, h);
		return shape;
	}
}
