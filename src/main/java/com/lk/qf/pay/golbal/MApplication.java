package com.lk.qf.pay.golbal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import com.google.gson.Gson;
import com.lk.qf.pay.beans.YMDSTransData;
import com.lk.qf.pay.tool.MySharedPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class MApplication extends Application {

	private static final String PREF_NAME = "callatro_pay";
	private static final String KEY_TRANS_DATA = "TRANS_DATA";

	public static MApplication mApplicationContext;
	private static float density;
	private static int screenWidth;
	private static int screenHeight;
	/** 登录方式: 2 登录页登录 */
	public static int loginMode;

	private User user;
	private MySharedPref mySharedPref;
	private YMDSTransData transData;
	public BluetoothConnection bluetoothConnection;
	public Intent heartIntent;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplicationContext = this;
		mySharedPref = new MySharedPref(this, PREF_NAME);
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
		bluetoothConnection = new BluetoothConnection(this);
	}

	public static MApplication getInstance() {
		return mApplicationContext;
	}

	public MySharedPref getMySharedPref() {
		return mySharedPref;
	}

	public MySharedPref getSharedPref() {
		return mySharedPref;
	}

	/** 当前用户, 没有时新建 */
	public User getUser_2() {
		if (user == null) {
			user = new User();
		}
		return user;
	}

	public User getCurrentUser() {
		return getUser_2();
	}

	public void setUser(User user) {
		this.user = user;
	}

	/** 把当前用户写入文件, 供进程被回收后查看 */
	public void saveUser() {
		if (user == null) {
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), "user")));
			out.writeObject(user);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 实名认证已通过 (custStatus 2) */
	public boolean chechStatus() {
		return getUser_2().uStatus == 2;
	}

	/** 已绑定结算卡 (cardBundingStatus 0 未绑定, 3 绑定失败) */
	public boolean chechCardStatus() {
		int status = getUser_2().cardBundingStatus;
		return status != 0 && status != 3;
	}

	public YMDSTransData getTransData() {
		if (transData == null) {
			String json = mySharedPref.getSharePrefString(KEY_TRANS_DATA, null);
			if (json != null) {
				transData = new Gson().fromJson(json, YMDSTransData.class);
			}
		}
		return transData;
	}

	public void setTransData(YMDSTransData transData) {
		this.transData = transData;
	}

	public void saveTransData(YMDSTransData transData) {
		mySharedPref.putSharePrefString(KEY_TRANS_DATA, new Gson().toJson(transData));
	}

	public void getScreenWidthAndHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setScreenWidth(dm.widthPixels);
		setScreenHeight(dm.heightPixels);
		setDensity(dm.density);
	}

	public static float getDensity() {
		return density;
	}

	public static void setDensity(float d) {
		density = d;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenWidth(int width) {
		screenWidth = width;
	}

	public void setScreenHeight(int height) {
		screenHeight = height;
	}
}
