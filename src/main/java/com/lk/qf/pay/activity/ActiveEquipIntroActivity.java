/*
 * Shows the device activation notes and, when the user confirms, makes sure Bluetooth is on before
 * opening ActiveEqipByBlueActivity with "checkActive" set to true. If Bluetooth is off, it asks
 * the system to enable it, and onActivityResult carries on to the same screen once the user
 * accepts. This screen finishes itself after it hands over.
 */
package com.lk.qf.pay.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.ActiveEqipByBlueActivity;
import com.lk.qf.pay.wedget.AutoSplitTextView;

/**
 * 激活设备说明
 */
public class ActiveEquipIntroActivity extends BaseActivity {

	/**
	 * This request code ties the Bluetooth enable request to its branch in onActivityResult.
	 */
	public static final int REQUEST_BLUE = 5;
	public BluetoothAdapter blueadapter;
	private String contentStr = "1.激活设备，需要刷第一笔系统指定金额服务费；\n\n2.清分小额资金到绑定账户，T+1到账；\n\n";
	private AutoSplitTextView contentText;
	private LinearLayout layout1;
	private Button okButton;
	private TextView xieyiText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_explain);
		// Any failure while binding views is printed and swallowed, so the screen still opens with
		// whatever was bound.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView(){
		View top = findViewById(R.id.bound_top);
		Button top_back = (Button) top.findViewById(R.id.top_back);
		TextView top_title = (TextView) top.findViewById(R.id.top_title);
		top_title.setText("设备激活说明");
		
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		contentText = (AutoSplitTextView) findViewById(R.id.contentText);
		contentText.setText(contentStr);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// False covers both a missing adapter and a pending enable request; in the second
				// case navigation resumes from onActivityResult.
				if(checkbluetooth()){		//判断蓝牙是否已开启
					Log.i("blue", "蓝牙已开启");
					Intent intent = new Intent(ActiveEquipIntroActivity.this, ActiveEqipByBlueActivity.class);
					intent.putExtra("checkActive", true);
					startActivity(intent);
					finish();
				}
			}
		});
		
	}
	
	/**
	 * 检查蓝牙是否开启，未开启则请求开启
	 */
	public boolean checkbluetooth(){
		// getDefaultAdapter returns null on devices without Bluetooth, which only shows a toast.
		blueadapter = BluetoothAdapter.getDefaultAdapter();
		if (blueadapter == null) {
			showToast("无蓝牙模块！");
		} else {
			if (!blueadapter.isEnabled()) {
				Intent blueintent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(blueintent, REQUEST_BLUE);
			}else{
				return true;
			}
		}
		return false;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is checked first and then the request code; a cancel only logs, so the
		// user stays here and can press OK again.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_BLUE:				//蓝牙已打开
				Log.i("blue", "蓝牙权限确定");
				Intent intent = new Intent(this,ActiveEqipByBlueActivity.class);
				intent.putExtra("checkActive", true);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
			break;
		case RESULT_CANCELED:
			switch (requestCode) {
			case REQUEST_BLUE:
				Log.i("blue", "蓝牙权限取消");
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}
}
