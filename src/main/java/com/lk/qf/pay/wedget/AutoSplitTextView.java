package com.lk.qf.pay.wedget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按字符自动换行的 TextView: 每行排满可用宽度再换行, 避免中英文混排时系统按单词换行留下的参差空白.
 */
public class AutoSplitTextView extends TextView {

	private CharSequence rawText;
	private boolean splitting;

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (splitting) {
			super.setText(text, type);
			return;
		}
		rawText = text;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		super.setText(width > 0 ? split(text, width) : text, type);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final int width = w - getPaddingLeft() - getPaddingRight();
		if (rawText != null && width > 0 && w != oldw) {
			post(new Runnable() {
				@Override
				public void run() {
					splitting = true;
					setText(split(rawText, width));
					splitting = false;
				}
			});
		}
	}

	private String split(CharSequence text, int width) {
		if (text == null) {
			return null;
		}
		Paint paint = getPaint();
		String[] lines = text.toString().replaceAll("\r", "").split("\n", -1);
		StringBuilder sb = new StringBuilder();
		for (int l = 0; l < lines.length; l++) {
			String line = lines[l];
			float lineWidth = 0;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				float cw = paint.measureText(String.valueOf(c));
				if (lineWidth + cw > width && lineWidth > 0) {
					sb.append('\n');
					lineWidth = 0;
				}
				sb.append(c);
				lineWidth += cw;
			}
			if (l < lines.length - 1) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
