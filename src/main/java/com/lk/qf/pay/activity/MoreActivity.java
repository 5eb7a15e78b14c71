/*
 * A "more services" menu screen where each row's click is routed through onClick to a new screen,
 * a dialog or a system intent. Version checking is asynchronous: checkUpdate shows a loading
 * dialog the user cannot cancel and starts UpdateServiceFIR, and the receiver registered in
 * initDate closes that dialog when the service's UPDATE broadcast arrives, then either opens
 * UpdateActivity or reports that no new version exists. The device-update row goes through
 * checkbluetooth; when Bluetooth is off, the result of the system enable prompt is handled in
 * onActivityResult before MoreUpdateByBlueActivity opens. The receiver is registered once per
 * creation and unregistered in onDestroy.
 */
package com.lk.qf.pay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.MoreUpdateByBlueActivity;
import com.lk.qf.pay.beans.DetailBean;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.User;
import com.lk.qf.pay.tool.UpdateServiceFIR;
import com.lk.qf.pay.wedget.CommonTitleBar;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private View layoutView;
	private TextView more_share_text;
	private TextView more_about_text;
	private TextView more_feedback_text;
	private TextView more_help_text;
	
	private TextView more_update_device_text;//更新设备蓝牙按钮

	private TextView more_version_text;
	private LinearLayout more_version_layout;
	private LinearLayout merchant_contact_layout;
	private MApplication mApplication;
	private String userName;
	private Context context;
	private CommonTitleBar title;
	private Dialog mShareDialog;
	private int currentposition = 0;

	private DetailBean detailInfo;
	String image;
	String url;
	private String text;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more);
		context = this;
		mApplication = (MApplication) getApplication();
		// The user name is read once at creation and later used in the feedback mail subject, so a
		// later change to the user is not reflected here.
		userName = MApplication.getInstance().getUser_2().uName;
		initDate();
	}

	/**
	 * 获取布局文件中的控件，绑定监听事件
	 * @方法名 initDate
	 */
	private void initDate() {
		title = (CommonTitleBar) findViewById(R.id.titlebar_layout);
		title.setActName("更多服务").setCanClickDestory(this, true);
		
		more_share_text = (TextView) findViewById(R.id.more_share_text);
		more_share_text.setOnClickListener(this);
		more_version_layout = (LinearLayout) findViewById(R.id.more_version_layout);
		more_version_layout.setOnClickListener(this);
		more_about_text = (TextView) findViewById(R.id.more_about_text);
		more_about_text.setOnClickListener(this);
		merchant_contact_layout = (LinearLayout) findViewById(R.id.merchant_contact_layout);
		merchant_contact_layout.setOnClickListener(this);
		more_feedback_text = (TextView) findViewById(R.id.more_feedback_text);
		more_feedback_text.setOnClickListener(this);
		more_help_text = (TextView) findViewById(R.id.more_help_text);
		more_help_text.setOnClickListener(this);
		more_version_text = (TextView) findViewById(R.id.more_version_text);
		// getVersion returns an empty string when the package lookup fails, so the label then
		// shows only "V".
		more_version_text.setText("V" + getVersion());
		more_update_device_text = (TextView) findViewById(R.id.more_update_device_text);
		more_update_device_text.setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
		
		// Registered in onCreate rather than onResume, so update results are received for the
		// whole life of the activity, even while it is not visible; onDestroy must unregister it.
		updateBrocast = new updateBrocast();
		IntentFilter intentFilter = new IntentFilter(UpdateServiceFIR.UPDATE);
		registerReceiver(updateBrocast, intentFilter);

		findViewById(R.id.merchant_pwd_text).setOnClickListener(this);
		findViewById(R.id.more_service_text).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			exitLogin();
			break;
		case R.id.merchant_pwd_text:
			Intent pwd = new Intent(MoreActivity.this, PwdReviseActivity.class).setAction("1");
			startActivity(pwd);
			break;
		case R.id.more_share_text:
			break;
		case R.id.more_version_layout:
			checkUpdate();
			break;
		case R.id.more_about_text:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.merchant_contact_layout:
			dialTelephone();
			break;
		case R.id.more_feedback_text:
			feedback();
			break;
		case R.id.more_help_text:
			startActivity(new Intent(this, HelpActivity.class));
			break;
			
		case R.id.more_service_text:
			startActivity(new Intent(this, MoreServiceActivity.class));
			break;

		case R.id.more_update_device_text://更新设备数据
			{
				// Returns true only when an adapter exists and is already enabled; when it is
				// disabled, the launch happens later in onActivityResult, and only if the user
				// accepts the prompt.
				if(checkbluetooth()){
					Log.i("blue", "蓝牙已开启");
				startActivity(new Intent(this, MoreUpdateByBlueActivity.class));
			}
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Request code that lets onActivityResult tell the Bluetooth enable prompt's result apart from
	 * other results.
	 */
	public static final int REQUEST_BLUE = 0x05;
	public BluetoothAdapter blueadapter; 
	
	/**
	 * Three outcomes: no adapter shows a toast and returns false; an enabled adapter returns true;
	 * a disabled adapter opens the system enable prompt and returns false.
	 */
	public boolean checkbluetooth(){
		blueadapter = BluetoothAdapter.getDefaultAdapter();
		if (blueadapter == null){
			showToast("无蓝牙模块！");
		}else{
			if (blueadapter.isEnabled()) {
				return true;
			} else {
				Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enabler, REQUEST_BLUE);
			}
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for REQUEST_BLUE continues to the device update screen; a cancelled
		// prompt is only logged.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_BLUE){
				Log.i("blue", "蓝牙权限确定");
				startActivity(new Intent(this, MoreUpdateByBlueActivity.class));
			}
		}else if (resultCode == Activity.RESULT_CANCELED) {
			if(requestCode == REQUEST_BLUE){
				Log.i("blue", "蓝牙权限取消");
			}
		}

	}
	
	

	/**
	 *
	 * @方法名 exitLogin
	 * @描述 退出登录
	 */
	public void exitLogin() {
		new AlertDialog.Builder(this).setTitle("确认退出登录吗？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Logout order: stop the heartbeat, replace the user with an empty User, clear the
				// token and login state in preferences and in memory, then open LoginActivity and
				// finish. Any exception is only printed, so the remaining steps are skipped and
				// this screen stays open.
				try {
					if(MApplication.getInstance().heartIntent!=null){
						// The isStop extra is sent to the service through heartIntent; this step
						// is skipped when the application holds no such intent.
						MApplication.getInstance().heartIntent.putExtra("isStop", true);
						startService(MApplication.getInstance().heartIntent);
					}
					MApplication.getInstance().setUser(new User());
					MApplication.getInstance().getMySharedPref().putSharePrefString("TOKEN", "");
					MApplication.getInstance().getMySharedPref().putSharePrefInteger("LOGIN_STATE", 0);
					MApplication.getInstance().getUser_2().loginState = 0;
					startActivity(new Intent(MoreActivity.this, LoginActivity.class));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	@Override
	public void checkUpdate() {// 检查更新
		// The dialog is closed by the update receiver or by onResume; the user cannot close it.
		showLoadingDialogCannotCancle(getString(R.string.update_progressdialog));
		// Passing false marks this as a manual check, which the receiver uses to show a "no new
		// version" toast instead of staying silent.
		startService(new Intent(this, UpdateServiceFIR.class).putExtra(UpdateServiceFIR.IS_AUTOMATIC_UPDATE, false));
	}

	/**
	 * 拨打电话
	 */
	private void dialTelephone() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage("服务热线：" + getResources().getString(R.string.merchant_contact));
		builder.setPositiveButton("拨打客服电话", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				call();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * 
	 * @描述 打电话
	 *
	 */
	private void call() {
		Intent it = new Intent();
		it.setAction("android.intent.action.DIAL");
		// ACTION_DIAL only opens the dialer with the hotline number filled in; the user still has
		// to place the call.
		it.setData(Uri.parse("tel:" + getResources().getString(R.string.merchant_contact)));
		startActivity(it);
	}

	/**
	 * 
	 * @描述意见反馈
	 *
	 */
	private void feedback() {
		String email = "feedback@mail.example";
		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setType("text/plain");
		data.setData(Uri.parse("mailto:" + email));
		data.putExtra(Intent.EXTRA_SUBJECT, "用户：" + userName + " " + "意见反馈");
		data.putExtra(Intent.EXTRA_TEXT, "请输入反馈意见内容");
		data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// startActivity throws when no app handles the mailto intent; that case is reported with a
		// toast.
		try {
			startActivity(data);
		} catch (Exception e) {
			Toast.makeText(this, "客户端没有安装邮件", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取版本
	 * @方法名 getVersion
	 */
	private String getVersion() {
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	// 检测版本更新
	private updateBrocast updateBrocast;

	/**
	 * An inner class, so it can call the activity's dismissLoadingDialog and show toasts on
	 * MoreActivity.
	 */
	class updateBrocast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissLoadingDialog();
			Intent i = new Intent(context, UpdateActivity.class);
			// Defaults to true, so a broadcast without this extra is treated as an automatic check
			// and produces no toast when there is no update.
			boolean isAutomatic = intent.getBooleanExtra(UpdateServiceFIR.IS_AUTOMATIC_UPDATE, true);
			// UPDATE_FLAG true means an update is available; the must-update flag, download URL
			// and update details are copied onto the UpdateActivity intent.
			if (intent.getBooleanExtra(UpdateServiceFIR.UPDATE_FLAG, false)) {
				// For an ordered broadcast, this stops lower-priority receivers from also handling
				// an available update.
				abortBroadcast();
				i.putExtra(UpdateServiceFIR.IS_MUST_UPDATE, intent.getBooleanExtra(UpdateServiceFIR.IS_MUST_UPDATE, false));
				i.putExtra(UpdateServiceFIR.UPDATE_FLAG, true);
				i.putExtra(UpdateServiceFIR.UPDATE_DOWN_URL, intent.getStringExtra(UpdateServiceFIR.UPDATE_DOWN_URL));
				i.putExtra(UpdateServiceFIR.UPDATE, intent.getSerializableExtra(UpdateServiceFIR.UPDATE));
				context.startActivity(i);
			} else if (!isAutomatic) {
				// 非自动更新时弹出检测不到新版本的Toast提示
				runOnUiThread(new Runnable() {
					public void run() {
						Log.i("jin", "未检测到新版本");
						Toast.makeText(MoreActivity.this, "未检测到新版本", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Wrapped in try because unregisterReceiver throws if the receiver is not registered.
		if (updateBrocast != null) {
			try {
				unregisterReceiver(updateBrocast);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes a loading dialog left open by checkUpdate when the user returns to this screen,
		// for example from UpdateActivity.
		dismissLoadingDialog();
	}

}
