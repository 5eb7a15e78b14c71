package com.lk.qf.pay.wedget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 仪表盘式进度弧: 底弧 240 度 (左下到右下), 进度弧从左下起顺时针扫过 setAngle 给出的角度.
 */
public class DashBoardView extends View {

	private static final float START_ANGLE = 150f;
	private static final float MAX_ANGLE = 240f;

	private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float angle;

	public DashBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 10 * getResources().getDisplayMetrics().density;
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setStrokeCap(Paint.Cap.ROUND);
		backPaint.setStrokeWidth(stroke);
		backPaint.setColor(Color.parseColor("#E5E5E5"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setColor(Color.parseColor("#3F8FF0"));
	}

	/** 进度角度, 0 到 240 */
	public void setAngle(float angle) {
		this.angle = Math.max(0f, Math.min(MAX_ANGLE, angle));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = backPaint.getStrokeWidth() / 2;
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		float left = getPaddingLeft() + (w - size) / 2;
		float top = getPaddingTop() + (h - size) / 2;
		oval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(oval, START_ANGLE, MAX_ANGLE, false, backPaint);
		if (angle > 0) {
			canvas.drawArc(oval, START_ANGLE, angle, false, progressPaint);
		}
	}
}
