package com.lk.qf.pay.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drawing surface for the card holder's signature. Touch strokes are smoothed with quadratic
 * curves and kept in an off-screen bitmap; getSignatureBitmap() gives the signature on a white
 * background for upload. The listener hears onSigned() at the first stroke and onClear() after
 * clear().
 */
public class SignaturePad extends View {

	public interface OnSignedListener {
		void onSigned();

		void onClear();
	}

	private static final float STROKE_WIDTH_DP = 3f;
	private static final float TOUCH_TOLERANCE = 2f;

	private final Paint mPaint = new Paint();
	private final Path mPath = new Path();
	private Bitmap mSignatureBitmap;
	private Canvas mSignatureCanvas;
	private float mLastX, mLastY;
	private boolean mIsEmpty = true;
	private OnSignedListener mOnSignedListener;

	public SignaturePad(Context context) {
		this(context, null);
	}

	public SignaturePad(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(STROKE_WIDTH_DP
				* context.getResources().getDisplayMetrics().density);
	}

	public void setOnSignedListener(OnSignedListener listener) {
		mOnSignedListener = listener;
	}

	/**
	 * Wipes the signature and tells the listener.
	 */
	public void clear() {
		mPath.reset();
		if (mSignatureBitmap != null) {
			mSignatureBitmap.eraseColor(Color.TRANSPARENT);
		}
		mIsEmpty = true;
		invalidate();
		if (mOnSignedListener != null) {
			mOnSignedListener.onClear();
		}
	}

	/**
	 * The signature drawn so far, on a white background, the size of the pad.
	 */
	public Bitmap getSignatureBitmap() {
		int width = getWidth() > 0 ? getWidth() : 1;
		int height = getHeight() > 0 ? getHeight() : 1;
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		if (mSignatureBitmap != null && !mSignatureBitmap.isRecycled()) {
			canvas.drawBitmap(mSignatureBitmap, 0, 0, null);
		}
		canvas.drawPath(mPath, mPaint);
		return result;
	}

	/**
	 * Frees the drawing bitmap; called when the screen goes away.
	 */
	public void destory() {
		mOnSignedListener = null;
		mPath.reset();
		if (mSignatureBitmap != null && !mSignatureBitmap.isRecycled()) {
			mSignatureBitmap.recycle();
		}
		mSignatureBitmap = null;
		mSignatureCanvas = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(newBitmap);
		if (mSignatureBitmap != null && !mSignatureBitmap.isRecycled()) {
			newCanvas.drawBitmap(mSignatureBitmap, 0, 0, null);
			mSignatureBitmap.recycle();
		}
		mSignatureBitmap = newBitmap;
		mSignatureCanvas = newCanvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSignatureBitmap != null && !mSignatureBitmap.isRecycled()) {
			canvas.drawBitmap(mSignatureBitmap, 0, 0, null);
		}
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			mPath.reset();
			mPath.moveTo(x, y);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addPoint(x, y);
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			// A tap with no movement still leaves a dot.
			if (mSignatureCanvas != null) {
				mSignatureCanvas.drawPoint(x, y, mPaint);
				mSignatureCanvas.drawPath(mPath, mPaint);
			}
			mPath.reset();
			if (mIsEmpty) {
				mIsEmpty = false;
				if (mOnSignedListener != null) {
					mOnSignedListener.onSigned();
				}
			}
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	private void addPoint(float x, float y) {
		float dx = Math.abs(x - mLastX);
		float dy = Math.abs(y - mLastY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
			mLastX = x;
			mLastY = y;
		}
	}
}
