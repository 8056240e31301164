package com.solsatia.c;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 加载视图：转动的圆弧，弧长随加载进度
 */
public class Dialog extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int progress;
	private int angle;

	public Dialog(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		paint.setColor(Color.rgb(240, 120, 0));
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float s = paint.getStrokeWidth();
		// Inset by the stroke width so the stroke is not clipped at the view's edges.
		rect.set(s, s, getWidth() - s, getHeight() - s);
		// The sweep runs from 30 degrees at progress 0 to 330 at progress 100, so some arc always
		// shows and it never closes into a full circle.
		canvas.drawArc(rect, angle, 30 + progress * 3, false, paint);
		// Turning 12 degrees every 40 ms gives one full turn every 1.2 s, for as long as the view
		// keeps drawing.
		angle = (angle + 12) % 360;
		postInvalidateDelayed(40);
	}
}
