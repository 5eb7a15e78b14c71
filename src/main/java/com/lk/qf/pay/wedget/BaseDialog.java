package com.lk.qf.pay.wedget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框: 标题, 内容, 确定 (可加取消) 按钮.
 */
public class BaseDialog extends AlertDialog {

	protected BaseDialog(Context context) {
		super(context);
	}

	/** 一个按钮的对话框 */
	public static BaseDialog getDialog(Context context, String title, String message, String okText,
			DialogInterface.OnClickListener okListener) {
		return getDialog(context, title, message, okText, okListener, null, null);
	}

	/** 确定与取消两个按钮的对话框; cancelText 为 null 时没有取消按钮 */
	public static BaseDialog getDialog(Context context, String title, String message, String okText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(BUTTON_POSITIVE, okText, okListener);
		if (cancelText != null) {
			dialog.setButton(BUTTON_NEGATIVE, cancelText, cancelListener);
		}
		return dialog;
	}
}
