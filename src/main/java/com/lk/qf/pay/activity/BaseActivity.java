/*
 * Base class for the app's screens, combining lifecycle hooks with shared UI helpers. On create,
 * each instance registers itself with AppManager and an update receiver, and restores the
 * logged-in user from saved state. On every resume it starts the update service; the receiver
 * opens UpdateActivity when that service reports a new version. One lazily built MyDialog backs
 * every loading-dialog variant, so text and listeners set by one call carry into the next. The
 * message, finish and update dialogs are also built once, and later calls only replace their
 * message.
 */
package com.lk.qf.pay.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.pay.R;
import com.lk.qf.pay.dialog.MyDialog;
import com.lk.qf.pay.golbal.BluetoothConnection;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.User;
import com.lk.qf.pay.tool.AppManager;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.tool.UpdateServiceFIR;
import com.lk.qf.pay.utils.Utils;
import com.lk.qf.pay.wedget.BaseDialog;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Shared by every loading variant; created on first use by getDialogInstance and reused
	 * afterwards.
	 */
	protected MyDialog dialog;

	public BaseDialog mBackDialog;
	public BaseDialog mFinishDialog;
	/**
	 * Built on the first showDialogUpdate call; later calls only swap its message.
	 */
	private BaseDialog mUpdateDialog;

	private int netMobile;

	public Toast toast;
	public TextView tv_toast;
	public updateBrocast updateBrocast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);// 把当前activity放到堆栈中

		// The null check keeps registration to one receiver per instance; onDestroy unregisters
		// it.
		if (updateBrocast == null) {
			updateBrocast = new updateBrocast();
			IntentFilter intentFilter = new IntentFilter(UpdateServiceFIR.UPDATE);
			registerReceiver(updateBrocast, intentFilter);
		}

		 // The application's user account is null after the process is recreated, so the copy that
		 // onSaveInstanceState stored under "user" is put back; on a fresh start
		 // savedInstanceState is null and nothing is restored.
		 if(((MApplication) getApplication()).getUser_2().uAccount==null&&savedInstanceState!=null ){
          ((MApplication) getApplication()).setUser((User) savedInstanceState.getSerializable("user"));
			 Logger.i("onCreate  phone:"+MApplication.getInstance().getUser_2().uAccount);
	      }
	}

	public <T extends View> T findView(int id) {
		// Unchecked cast: asking for the wrong view type fails with ClassCastException at the
		// caller's assignment, not here.
		return (T) findViewById(id);
	}

	/** 创建dialog的实例 */
	private void getDialogInstance() {
		if (dialog == null) {
			dialog = new MyDialog(this);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * keys and strValues are parallel arrays, and strValues must be at least as long as keys or
	 * indexing throws; a pair with an empty key or a null value is skipped, e.g. {"a",""} with
	 * {null,"x"} adds no extras.
	 */
	public void skip(String[] keys, String[] strValues, Class<?> clazz,
			boolean isCloseSelf) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			String value = strValues[i];
			if (!TextUtils.isEmpty(key) && value != null) {
				intent.putExtra(key, value);
			}
		}
		startActivity(intent);
		if (isCloseSelf) {
			finish();
		}
	}

	public void showLoadingDialog() {
		try {
			getDialogInstance();
			dialog.setText("加载中");
			// With cancelable false, the back key does not cancel, so the finish-on-cancel
			// listener runs only if cancel() is called in code.
			dialog.setCancelable(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			if (isActive()) {
				dialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLoadingDialognew() {
		try {
			getDialogInstance();
			dialog.setText("正在登陆中");
			dialog.setCancelable(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			if (isActive()) {
				dialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void bindBackButton() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void updateDialogDes(String text) {
		if (dialog != null && dialog.isShowing()) {
			dialog.setText(text);
		}
	}

	/**
	 * Leaves cancelability as the previous call on the shared dialog set it, and keeps the
	 * previous text when text is null.
	 */
	public void showLoadingDialog(String text) {
		try {
			getDialogInstance();
			if (text != null) {
				dialog.setText(text);
			}

			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			if (isActive()) {
				dialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showLoadingDialogCannotCancle(String text) {
		try {
			getDialogInstance();
			if (!TextUtils.isEmpty(text)) {// 如果有消息，则显示，否则加载默认
				dialog.setText(text);
			}

			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false); // 设置不接受返回键盘
			// Consuming the back key shows a hint instead; this listener stays on the shared
			// dialog for later loading calls, because none of the other variants replace it.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						T.showCustomeShort(BaseActivity.this,
								"此阶段不能返回");
						return true;
					}
					return false;
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			if (isActive()) {
				dialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(String text) {
		if (!TextUtils.isEmpty(text)) {
			// The toast and its text view are inflated once and reused, so rapid calls show the
			// latest text; empty text is ignored.
			if (toast == null) {
				View toastRoot = getLayoutInflater().inflate(
						R.layout.my_toast, null);
				toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 10);
				toast.setView(toastRoot);
				tv_toast = (TextView) toastRoot
						.findViewById(R.id.TextViewInfo);
			}
			tv_toast.setText(text);
			toast.show();
		}
	}

	public void showDialog(String text) {

		try {
			if (!TextUtils.isEmpty(text)) {

				// Turns raw HTTP-client messages into user-facing text by prefix; any other text
				// is shown as given.
				if (text.startsWith("Not Found")) {
					text = "连接服务器有误";
				} else if (text.startsWith("Connection to")) {
					text = "连接失败,请检查网络";
				}

				if (mBackDialog == null) {
					Log.i("jin", "dialog为空");
					mBackDialog = BaseDialog.getDialog(this, "提示", text, "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.i("jin", "点了确定");

									dialog.dismiss();

								}
							});
					mBackDialog.setCancelable(true);
				} else {
					Log.i("jin", "dialog不为空");
					mBackDialog.setMessage(text);
				}
				if (isActive()) {
					mBackDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDialogFinish(String text) {
		try {
			if (mFinishDialog == null) {
				mFinishDialog = BaseDialog.getDialog(this, "提示", text, "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				// Not cancelable, so the only way out is the button, which also finishes the
				// activity.
				mFinishDialog.setCancelable(false);
			} else {
				mFinishDialog.setMessage(text);
			}

			if (isActive()) {
				mFinishDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showDialogUpdate(String text) {
		try {
			if (mUpdateDialog == null) {
				mUpdateDialog = BaseDialog.getDialog(this, "提示", text, "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								 // Confirming starts a device update through a BluetoothConnection
								 // built on the application context.
								 BluetoothConnection mBluetoothConnection=new BluetoothConnection(
											getApplication());
										mBluetoothConnection.bluetooth_dz.updateDevice();
							}
						},"取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				mUpdateDialog.setCancelable(false);
			} else {
				mUpdateDialog.setMessage(text);
			}

			// Unlike the other dialogs, this one is shown without consulting isActive.
			mUpdateDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissLoadingDialog() {
		/** 关闭Dialog */

		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void networkError(int i, Throwable e) {
		// The code is appended straight after the message, e.g. message "timeout" with i=500 gives
		// "网络错误:timeout500".
		T.sl("网络错误:" + e.getMessage() + i);
	}

	public void loginTimeOut() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The catch covers a receiver that the system no longer holds as registered.
		if (updateBrocast != null)
			try {
				unregisterReceiver(updateBrocast);
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Records that the app went to the background only when no foreground process of this
		// package remains after the stop.
		if (!isAppOnForeground()) {
			MApplication.getInstance().getMySharedPref().putSharePrefBoolean("IS_ACTIVE", false);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	 	MobclickAgent.onPause(this); 
		MobclickAgent.onPause(this);
	}

	/**
	 * 各界面返回
	 * */
	@Override
	protected void onResume() {
		super.onResume();
		XGPushManager.onActivityStarted(this);
		MobclickAgent.onResume(this); 
		MobclickAgent.onResume(this);
		// Starts the update service on every resume of any subclass while the network is
		// connected.
		checkUpdate();
	}

	/**
	 * 各activity初始化数据
	 * */
	public void initUserData() {

	}

	/**
	 * 是否是活动界面（切出去的状态算） 用于showdialog（）
	 * */
	public boolean isActive() {

		// Returns true here; the dialog helpers check it before calling show().
		return true;

	}
	
	public  boolean isAppOnForeground() {  
		  
	    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
	    String packageName = getApplicationContext().getPackageName();  
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
	    if (appProcesses == null)  
	        return false;  
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
	        // Only the process whose name equals the package name counts, and it must have
	        // foreground importance; a null process list means not in foreground.
	        if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
	            return true;  
	        }  
	    }  
	    return false;  
	}  

	class updateBrocast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intentUp = new Intent(context, UpdateActivity.class);
			 boolean isAutomatic = intent.getBooleanExtra(
					 UpdateServiceFIR.IS_AUTOMATIC_UPDATE, true);
			 // With an update available, abortBroadcast stops lower-priority receivers of the
			 // ordered broadcast, and the must-update flag, download URL and update payload are
			 // forwarded to UpdateActivity.
			 if (intent.getBooleanExtra(UpdateServiceFIR.UPDATE_FLAG, false)) {
				 abortBroadcast();
				 intentUp.putExtra(UpdateServiceFIR.IS_MUST_UPDATE,
						 intent.getBooleanExtra(UpdateServiceFIR.IS_MUST_UPDATE, false));
				 intentUp.putExtra(UpdateServiceFIR.UPDATE_FLAG, true);
				 intentUp.putExtra(UpdateServiceFIR.UPDATE_DOWN_URL, intent.getStringExtra(UpdateServiceFIR.UPDATE_DOWN_URL));
				 intentUp.putExtra(UpdateServiceFIR.UPDATE, intent.getSerializableExtra(UpdateServiceFIR.UPDATE));
				 startActivity(intentUp);
			 } else {
				 // IS_AUTOMATIC_UPDATE defaults to true when absent, so the no-update branch only
				 // logs for checks explicitly marked non-automatic.
				 if (!isAutomatic) {
					 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i("jin","未检测到新版本1");
						}
					});
				
				 }
			 }
		}
	}

	public void checkUpdate() {
		Logger.i("checkUpdate");
		if(Utils.isConnected()){
      	 	startService(new Intent(this, UpdateServiceFIR.class)
                          .putExtra(UpdateServiceFIR.IS_AUTOMATIC_UPDATE, true));
            }
	}

	@Override
	public void onSaveInstanceState(Bundle outState,PersistableBundle outPersistentState) {
		Logger.i("onSaveInstanceState");
		  // the framework's two-argument version calls the one-argument one below, which saves the user
		  super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The user is written before super and also persisted through saveUser, so onCreate can
		// restore it if the process dies.
		outState.putSerializable("user", MApplication.getInstance().getUser_2());
		((MApplication) getApplication()).saveUser();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.i("onRestoreInstanceState");
	}

	public void showDialog_net_error(Throwable error) {
		try {
			// The order matters: a message containing both words, such as "Connection timed out",
			// matches "Connection" first and shows the network message, not the timeout one.
			if (error.getMessage() != null
					&& error.getMessage().contains("Connection")) {
				showDialogFinish("请检查网络连接");
			} else if (error.getMessage() != null
					&& error.getMessage().contains("timed")) {
				showDialogFinish("请求超时");
			} else if (error.getMessage() != null
					&& error.getMessage().contains("Server Error")) {
				// A server error also sets the "isdownworkkey" preference to "true" before the
				// dialog appears; a null message reaches the final branch and is passed on as
				// null.
				MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey", "true");
				showDialogFinish("连接服务器异常");
			} else {
				showDialogFinish(error.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showTimerDialog(String msg,Long time, final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setCancelable(true);
		final AlertDialog dlg = builder.create();
		dlg.show();
		// After time milliseconds the task dismisses the dialog and finishes the activity;
		// t.cancel ends the timer after this single run.
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				dlg.dismiss();// 到时自动关闭对话框
				t.cancel();
				finish();
			}
		}, time);
	}
	
	public void showTimerDialog2(String msg,Long time, final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		// Identical to showTimerDialog except that the dialog cannot be cancelled before the timer
		// fires.
		builder.setCancelable(false);
		final AlertDialog dlg = builder.create();
		dlg.show();
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				dlg.dismiss();// 到时自动关闭对话框
				t.cancel();
				finish();
			}
		}, time);
	}
	
	public void  exitAndBroadcast(int result,String msg){
        Intent intent = new Intent();
		intent.putExtra("msg", msg);
		intent.putExtra("result", result);
		// Broadcasts the result code and message under the TRADE_RESULT action; the activity
		// itself stays open.
		intent.setAction("com.callatro.pay.TRADE_RESULT");
		sendBroadcast(intent);
  		Logger.i("exitAndBroadcast:result:"+result+" msg:"+msg);
	}
	
}
