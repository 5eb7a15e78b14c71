package com.lk.qf.pay.activity;

import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.utils.ResponseUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * The answer to a request of the account screens (MobileVerifyActivity, PwdReviseActivity): a
 * loading dialog while it runs (one the user can cancel, or not), the network error dialog on a
 * failure, and the parsed answer, logged under its label: onOk on success, else onRefused (by
 * default a dialog with the message and its code).
 */
abstract class AccountAnswer extends AsyncHttpResponseHandler {

	private final BaseActivity activity;
	private final String label;
	private final boolean cancelable;

	AccountAnswer(BaseActivity activity, String label, boolean cancelable) {
		this.activity = activity;
		this.label = label;
		this.cancelable = cancelable;
	}

	abstract void onOk(BasicResponse response);

	void onRefused(BasicResponse response) {
		activity.showDialog(response.getMsg() + "\n错误码:" + response.getRSPCOD());
	}

	/** a login that timed out (888888, 888889, 900001) goes to ResponseUtil: true then */
	boolean loginTimedOut(BasicResponse response) {
		String code = response.getRSPCOD();
		if ("888888".equals(code) || "888889".equals(code) || "900001".equals(code)) {
			ResponseUtil.response(activity, code);
			return true;
		}
		return false;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Logger.json(label, responseBody);
		try {
			BasicResponse response = new BasicResponse(responseBody, activity).getResult();
			if (response.isSuccess()) {
				onOk(response);
			} else {
				onRefused(response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		activity.showDialog_net_error(error);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (cancelable) {
			activity.showLoadingDialog();
		} else {
			activity.showLoadingDialogCannotCancle(null);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		activity.dismissLoadingDialog();
	}
}
