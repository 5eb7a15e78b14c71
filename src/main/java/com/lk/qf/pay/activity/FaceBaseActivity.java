package com.lk.qf.pay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 人脸认证结果页的基类: 认证请求失败时弹出提示框, "重新认证" 交给子类的 handleClick.
 */
public class FaceBaseActivity extends BaseActivity {

	/** 认证结果框上的按钮: type "retry" 重新认证 */
	public void handleClick(String type) {
	}

	/** 显示认证失败的提示, 可选择重新认证 */
	public void showResultDialog(String msg) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle("认证提示").setMessage(msg).setCancelable(false)
				.setPositiveButton("重新认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handleClick("retry");
					}
				}).setNegativeButton("取消", null).show();
	}
}
