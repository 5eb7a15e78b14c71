package com.lk.qf.pay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.lk.qf.pay.activity.LoginActivity;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.User;

/**
 * 主服务器的登录状态类应答码: 888888, 888889, 900001. 告诉用户原因, 清除登录状态, 回到登录界面.
 */
public class ResponseUtil {

	public static void response(final Context context, String code) {
		String msg;
		if ("888888".equals(code)) {
			msg = "登录已过期，请重新登录";
		} else if ("888889".equals(code)) {
			msg = "您的账号已在其他设备登录，请重新登录";
		} else if ("900001".equals(code)) {
			msg = "登录状态已失效，请重新登录";
		} else {
			return;
		}
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			try {
				new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								toLogin(context);
							}
						}).show();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		toLogin(context);
	}

	/** 与退出登录相同: 停心跳, 清用户与 TOKEN, 清空任务栈后打开登录界面 (带 flag 以显示登录表单) */
	private static void toLogin(Context context) {
		try {
			MApplication app = MApplication.getInstance();
			if (app.heartIntent != null) {
				app.heartIntent.putExtra("isStop", true);
				context.startService(app.heartIntent);
			}
			app.setUser(new User());
			app.getMySharedPref().putSharePrefString("TOKEN", "");
			app.getMySharedPref().putSharePrefInteger("LOGIN_STATE", 0);
			app.getUser_2().loginState = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("flag", "1");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
