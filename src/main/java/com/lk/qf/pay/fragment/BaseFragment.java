package com.lk.qf.pay.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lk.qf.pay.dialog.MyDialog;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.wedget.BaseDialog;

/**
 * 主界面各页面的基类: 加载框, 提示框, Toast
 */
public class BaseFragment extends Fragment {

	private MyDialog loadingDialog;

	public Context getContext() {
		return getActivity();
	}

	public void showLoadingDialog() {
		if (getActivity() == null) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new MyDialog(getActivity());
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setText("加载中");
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showDialog(String msg) {
		if (getActivity() == null || TextUtils.isEmpty(msg)) {
			return;
		}
		BaseDialog.getDialog(getActivity(), "提示", msg, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	public void showToast(String msg) {
		T.ss(msg);
	}
}
