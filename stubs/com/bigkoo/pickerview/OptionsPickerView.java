// Stand-in for the Android-PickerView library (not served by any registry): a one-column option picker
// shown as a list dialog; choosing an item reports its index to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	private final Context context;
	private final OnOptionsSelectListener listener;
	private List<T> items;

	private OptionsPickerView(Builder builder) {
		context = builder.context;
		listener = builder.listener;
	}

	public void setPicker(List<T> items) {
		this.items = items;
	}

	public void show() {
		CharSequence[] labels = new CharSequence[items.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = String.valueOf(items.get(i));
		}
		new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onOptionsSelect(which, 0, 0, null);
			}
		}).setNegativeButton("取消", null).show();
	}

	public static class Builder {
		private final Context context;
		private final OnOptionsSelectListener listener;

		public Builder(Context context, OnOptionsSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		/** text size, colours: the list dialog keeps the platform's look */
		public Builder setSubCalSize(int size) {
			return this;
		}

		public Builder setSubmitColor(int color) {
			return this;
		}

		public Builder setCancelColor(int color) {
			return this;
		}

		public Builder setTextColorCenter(int color) {
			return this;
		}

		public OptionsPickerView build() {
			return new OptionsPickerView(this);
		}
	}
}
