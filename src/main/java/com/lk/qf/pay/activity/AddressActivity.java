package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.AddressInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.ExpresssoinValidateUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 新增收货地址, 或编辑传入的地址 (extra "redact")
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEdit, phoneEdit, provinceEdit, cityEdit, areaEdit, addressEdit;
	private AddressInfo redact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		redact = (AddressInfo) getIntent().getSerializableExtra("redact");
		CommonTitleBar title = (CommonTitleBar) findViewById(R.id.titlebar_address);
		title.setActName(redact == null ? "新增收货地址" : "编辑收货地址").setCanClickDestory(this, true);
		nameEdit = (EditText) findViewById(R.id.et_address_name);
		phoneEdit = (EditText) findViewById(R.id.et_address_phone);
		provinceEdit = (EditText) findViewById(R.id.et_address_province);
		cityEdit = (EditText) findViewById(R.id.et_address_city);
		areaEdit = (EditText) findViewById(R.id.et_address_area);
		addressEdit = (EditText) findViewById(R.id.et_address_detail);
		((Button) findViewById(R.id.btn_address_save)).setOnClickListener(this);
		if (redact != null) {
			nameEdit.setText(redact.getName());
			phoneEdit.setText(redact.getPhone());
			provinceEdit.setText(redact.getProvice());
			cityEdit.setText(redact.getCity());
			areaEdit.setText(redact.getArea());
			addressEdit.setText(redact.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String province = provinceEdit.getText().toString().trim();
		String city = cityEdit.getText().toString().trim();
		String area = areaEdit.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(province) || TextUtils.isEmpty(city)
				|| TextUtils.isEmpty(address)) {
			T.ss("收货地址不能为空");
			return;
		}
		if (!ExpresssoinValidateUtil.isMobilePhone(phone)) {
			T.ss("手机号码有误");
			return;
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phone", MApplication.getInstance().getUser_2().uAccount);
		param.put("name", name);
		param.put("takegood_phone", phone);
		param.put("provice", province);
		param.put("city", city);
		param.put("area", area);
		param.put("address", address);
		String url = "/UserInfoAPI/AddAddress";
		if (redact != null) {
			param.put("id", redact.getId() + "");
			url = "/UserInfoAPI/UpdateAddress";
		}
		MyHttpClient.post_wang_new(url, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json(responseBody);
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					if (json.optInt("code") == 0) {
						T.ss("保存成功");
						finish();
					} else {
						T.ss(json.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showDialog_net_error(error);
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}
}
