/*
 * Static factories for two dialogs sharing one theme: one docked to the bottom and returned
 * unshown to the caller, one centred and shown at once. Each call builds a fresh dialog and
 * overwrites the static field that held the previous one.
 */
package com.lk.qf.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.callatro.pay.R;

public class ShareDialog {

	private static Dialog share_dialog, fontsize_dialog;
	private static TextView share_cancel;

	/**
	 * 底部滑动框
	 */
	public static Dialog shareDialog(final Context context) {
		share_dialog = new Dialog(context, R.style.Theme_dialog);
		share_dialog.getWindow().setGravity(Gravity.BOTTOM);
		share_dialog.setContentView(R.layout.dialog_share);
		share_dialog.setCanceledOnTouchOutside(false);
		return share_dialog;
	}

	/**
	 * 居中显示的字体大小对话框
	 */
	public static void fontDialog(final Context context) {
		fontsize_dialog = new Dialog(context, R.style.Theme_dialog);
		fontsize_dialog.getWindow().setGravity(Gravity.CENTER);
		fontsize_dialog.setContentView(R.layout.dialog_font);
		fontsize_dialog.show();

	}

}
