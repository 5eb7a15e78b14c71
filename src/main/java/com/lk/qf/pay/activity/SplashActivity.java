/*
 * Runs the launch screen: it records screen metrics, decides whether the guide screen is needed,
 * fetches an optional advertisement, and then routes the user onward. When no guide is shown, the
 * advert request's onFinish either shows the ad with a three-second countdown or goes straight to
 * goLogin. Skipping, the countdown ending, or returning from the ad detail screen also lead to
 * goLogin. goLogin uses a stored token to chain loginWeak, getUserInfo and, for user type 3,
 * getSiYaoSu; each writes into the shared user object and preferences before MainTabActivity
 * opens, while a failed request in that chain opens LoginActivity. Fields such as isYindao,
 * isHaveAd, urltype, advUrl, advImage and mc carry state between these asynchronous callbacks.
 */
package com.lk.qf.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.dialog.MyDialog;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.golbal.User;
import com.lk.qf.pay.tool.FileManage;
import com.lk.qf.pay.tool.LogLevel;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.FileUtil;
import com.lk.qf.pay.utils.ResponseUtil;
import com.lk.qf.pay.utils.Utils;
import com.lk.qf.pay.wedget.BaseDialog;
import com.lk.qf.pay.wedget.flashview.ImageLoaderTools;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements View.OnClickListener{

	/**
	 * True when checkYinDao started the guide screen; every automatic route onward (skip, advert
	 * onFinish, countdown end) is suppressed while it is set.
	 */
	private boolean isYindao;
	private DisplayMetrics displayMeterMetrics;
	private MApplication mApplication;
	private String blueTootchAddress = "";
	public static final int ADV_DETAIL_REQUEST=1;
	protected MyDialog dialog;
	private LinearLayout passLayout;
	private ImageView iv;
	private TextView timeText;
	/**
	 * Set only when the advert response has isSure "1"; decides in onFinish between showAdv and
	 * goLogin, and gates clicks on the image.
	 */
	private boolean isHaveAd=false;
	/**
	 * Starts as the remote image URL and is replaced by a local file path when a cached copy
	 * resolves to a URI.
	 */
	private String advImage;
	/**
	 * 0 means advUrl holds the "content" field for GgActivity; 1 means it holds "outurl" for
	 * WebViewActivity.
	 */
	private int urltype;
	private String advUrl;
	/**
	 * file is the "yindao" subfolder of the image path (file2) where advert images are cached.
	 */
	private File file;
	private File file2;
	private JSONObject jsonObject2;
	public BaseDialog mBackDialog;
	public BaseDialog mFinishDialog;
	/**
	 * User type from getUserInfo with 0 already mapped to 1; also feeds the push tag in initXG.
	 */
	private int usertype;
	/**
	 * Created by showAdv; cancelled on skip or ad click so its onFinish does not call goLogin a
	 * second time.
	 */
	private MyCountDownTimer mc;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		try {
			// Must be assigned before getScreenWidthAndHeight, which writes the screen size into
			// this application object.
			mApplication = (MApplication) getApplication();
			Logger.init().setLogLevel(LogLevel.FULL);
			getScreenWidthAndHeight();
			iv = (ImageView) findViewById(R.id.iv);
			iv.setOnClickListener(this);
			timeText = (TextView) findViewById(R.id.tv_time);
			passLayout = (LinearLayout) findViewById(R.id.passLayout);
			// Skip control: stops the countdown and, unless the guide screen is showing, proceeds
			// at once.
			passLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mc != null) {
						mc.cancel();
					}					
					if (!isYindao) {
						goLogin();
					} 
				}
			});
			// Installs a fresh User on the application before any routing starts.
			MApplication.getInstance().setUser(new User());
			// Must run before getAdvertisement, whose onFinish reads isYindao.
			isYindao = checkYinDao();
			getAdvertisement();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
			// Clicks on the image do nothing until an advert has been parsed.
			if (isHaveAd) {
				if (mc != null) {
					mc.cancel();
				}
				// Both branches use request code 1, equal to ADV_DETAIL_REQUEST, so
				// onActivityResult calls goLogin when the detail screen returns.
				if (urltype == 0) {
					startActivityForResult(new Intent(SplashActivity.this,
							GgActivity.class).putExtra("content", advUrl), 1);
			
				} else if (urltype == 1) {
					startActivityForResult(new Intent(SplashActivity.this,
							WebViewActivity.class).putExtra("url", advUrl), 1);
				}
			}
		

			break;
		default:
			break;
		}
	}
	/**
	 * A non-empty stored TOKEN triggers a silent re-login through loginWeak; otherwise the login
	 * screen replaces this one.
	 */
	private void goLogin() {
		// 自动登陆
		if(!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("TOKEN", ""))){
			loginWeak();
		}else{
			
			Intent it = new Intent(SplashActivity.this, LoginActivity.class);
			startActivity(it);
			finish();
		}
	}

	/**
	 * 是不是要访问引导页<br>
	 * 
	 * @return
	 */
	public boolean checkYinDao() {
		// The guide is shown when no OLD_VERSION is stored or it differs from the running version,
		// e.g. stored "1.2" against current "1.3". This method only reads the value and starts
		// YinDaoActivity; it never stores the version.
		String oldVersion =MApplication.getInstance().getMySharedPref()
				.getSharePrefString("OLD_VERSION");
		boolean isYindao = false;
		// 第一次进入应用或者应用已经被更新了，显示引导页，否则出现欢迎页面
		if (TextUtils.isEmpty(oldVersion)
				|| !oldVersion.equals(Utils.getVersion(SplashActivity.this))) {
			startActivity(new Intent(SplashActivity.this, YinDaoActivity.class));
			isYindao = true;
		}
		return isYindao;
	}
	/**
	 * Re-authenticates with the saved account and TOKEN (sent as custPwd). On RSPCOD "000000" it
	 * copies name, login and id into the shared user, stores them and the signature in
	 * preferences, sets loginState to 1 and continues with getUserInfo. Any other code, or a
	 * network failure, opens LoginActivity. A JSONException is only printed and leaves this screen
	 * in place.
	 */
	public void loginWeak(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("custMobile",MApplication.getInstance().getMySharedPref().getSharePrefString("userAccount"));
		Log.i("pass", "sss");
		params.put("custPwd",MApplication.getInstance().getMySharedPref().getSharePrefString("TOKEN"));
		Logger.d("=====================================================>>>");
		MyHttpClient.post(SplashActivity.this, Urls.LOGIN, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String content = new String(responseBody);
				Logger.json(content);

				try {
					JSONObject obj = new JSONObject(content).getJSONObject("REP_BODY");
					if (obj.getString("RSPCOD").equals("000000")) {

						MApplication.getInstance().getUser_2().uName = obj.optString("custName");
						MApplication.getInstance().getUser_2().uAccount = obj.optString("custLogin");
						MApplication.getInstance().getUser_2().uId = obj.optString("custId");
						// The signature sits in REP_HEAD rather than REP_BODY, so the response
						// text is parsed a second time.
						String temp = new JSONObject(content).getJSONObject("REP_HEAD").getString("SIGN");
						MApplication.getInstance().getMySharedPref().putSharePrefString("SignKey", temp);
						MApplication.getInstance().getMySharedPref().putSharePrefString("USERNAME", MApplication.getInstance().getUser_2().uName);
						MApplication.getInstance().getMySharedPref().putSharePrefString("CUSTID", MApplication.getInstance().getUser_2().uId);
						MApplication.getInstance().getMySharedPref()
						.putSharePrefString("USER_MOBILE", MApplication.getInstance().getUser_2().uAccount);
						MApplication.getInstance().getUser_2().sign = temp;
						MApplication.getInstance().getMySharedPref().putSharePrefString("userAccount", MApplication.getInstance().getUser_2().uAccount);
						MApplication.getInstance().getUser_2().loginState=1;
						getUserInfo();
					}else{

						startActivity(new Intent(SplashActivity.this, LoginActivity.class));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
			}

			// onStart and onFinish bracket the request with the loading dialog.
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
	

	/**
	 * Registers with XG push under the stored userAccount; on success the device is tagged "00"
	 * plus usertype, e.g. usertype 2 gives the tag "002".
	 */
	public void initXG(){
		
		XGPushConfig.enableDebug(SplashActivity.this, true);
		Log.i("jin","tag00"+usertype);
		XGPushManager.registerPush(SplashActivity.this, MApplication.getInstance().getMySharedPref().getSharePrefString("userAccount", null),  new XGIOperateCallback() {
		    @Override
		    public void onSuccess(Object data, int flag) {
		        Log.d("TPush", "注册成功，设备token为：" + data);
		        Log.i("notity", "注册成功，设备token为："+data);
		        XGPushManager.setTag(SplashActivity.this, "00"+usertype);
		    }
		    @Override
		    public void onFail(Object data, int errCode, String msg) {
		        Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
		        Log.i("notity", "注册失败，错误码："+ errCode + ",错误信息："+ msg);
		    }
		});

	}
	/**
	 * Loads card and terminal counts, merchant status, card binding and the T+0 switch for
	 * uAccount. userType 0 becomes 1 before USER_TYPE and USR_STATUS are written to preferences.
	 * Type 3 needs getSiYaoSu before the main screen; other types go straight to MainTabActivity.
	 * An unmatched code or a failed request resets loginState to 0 and opens LoginActivity. The
	 * dialog is shown here directly because no onStart override shows it.
	 */
	private void getUserInfo() {
		showLoadingDialog();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
		MyHttpClient.post(this, Urls.GET_USER_INFO, map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					Logger.json(new String(responseBody));
					Log.i("jin7", "得到用户信息"+new String(responseBody));
					try {
						JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
						if (json.getString("RSPCOD").equals("000000")) {
							MApplication.getInstance().getUser_2().cardNum = json.optInt("cardNum");
							MApplication.getInstance().getUser_2().termNum = json.optInt("termNum");
							// 商户状态
							MApplication.getInstance().getUser_2().uStatus = json.optInt("custStatus");
							// 商户绑卡状态
							MApplication.getInstance().getUser_2().cardBundingStatus = json.optInt("cardBundingStatus");
							// T+0交易开关
							MApplication.getInstance().getUser_2().Tswitch = json.optInt("t0TxSwitch");

							// 用户类型，0 按 1 处理
							usertype = json.optInt("userType");
							if (usertype==0) {
								usertype=1;
							}
							MApplication.getInstance().getUser_2().usertype = usertype;
							MApplication.getInstance().getMySharedPref().putSharePrefInteger("USER_TYPE", MApplication.getInstance().getUser_2().usertype);
							MApplication.getInstance().getMySharedPref().putSharePrefInteger("USR_STATUS", MApplication.getInstance().getUser_2().uStatus);
							
							if (MApplication.getInstance().getUser_2().usertype==3) {
								getSiYaoSu();
							}else{
								startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
								finish();
							}
							
								// Runs on every success path, after startActivity and finish have
								// been requested, since those calls do not stop this callback.
								initXG();		
							
						}else{
							MApplication.getInstance().getUser_2().loginState = 0;
							startActivity(new Intent(SplashActivity.this, LoginActivity.class));
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MApplication.getInstance().getUser_2().loginState = 0;
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
			}

		});
	}
	
	/**
	 * Fetches ID number, phone and name for type-3 users. "000000" stores them as custname and
	 * txtid and opens the main screen. "888888", "888889" and "900001" are passed to
	 * ResponseUtil.response with no navigation here. "910015" opens the main screen without
	 * storing details. Any other code or a failed request returns to login.
	 */
	private void getSiYaoSu() {
		showLoadingDialog();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
		MyHttpClient.post(this, Urls.GET_SIYAOSU, map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					Logger.json(new String(responseBody));
					Log.i("jin7", "得到四要素信息"+new String(responseBody));
					try {
						JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
						if (json.getString("RSPCOD").equals("000000")) {

					MApplication.getInstance().getUser_2().certificateNo = json.optString("id_no");
					// Overwrites uAccount with the phone number from this response.
					MApplication.getInstance().getUser_2().uAccount = json.optString("phone");
					MApplication.getInstance().getUser_2().uName = json.optString("name");
					MApplication.getInstance().getMySharedPref().putSharePrefString("custname", MApplication.getInstance().getUser_2().uName);
					MApplication.getInstance().getMySharedPref().putSharePrefString("txtid", MApplication.getInstance().getUser_2().certificateNo);
					startActivity(new Intent(SplashActivity.this, MainTabActivity.class));

					finish();
					}
						else if(json.getString("RSPCOD").equals("888888")||json.getString("RSPCOD").equals("888889")
								||json.getString("RSPCOD").equals("900001")){
							ResponseUtil.response(SplashActivity.this, json.getString("RSPCOD"));
						}else if(json.getString("RSPCOD").equals("910015")){									
							
							startActivity(new Intent(SplashActivity.this, MainTabActivity.class));

							finish();
						}else{
							MApplication.getInstance().getUser_2().loginState = 0;
							startActivity(new Intent(SplashActivity.this, LoginActivity.class));
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MApplication.getInstance().getUser_2().loginState = 0;
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
			}

		});
	}
	/**
	 * Ignores empty messages. It creates one prompt dialog lazily and afterwards only swaps its
	 * message, so repeated calls reuse the same window.
	 */
	public void showDialog(String msg) {
		
		try {

			if (!TextUtils.isEmpty(msg)) {
				
				if (mBackDialog == null) {
					mBackDialog = BaseDialog.getDialog(this, "提示", msg,
							"确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					
					mBackDialog.setCancelable(true);
				} else {
					mBackDialog.setMessage(msg);
				}
				mBackDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 跳转页面
	 * 
	 * @param keys
	 *            在新页面取用值的key
	 * 
	 * @param strValues
	 *            传递值
	 * 
	 * @param clazz
	 *            要跳转的目标页面 如新建一个activity,在要跳转的那个页面存入 xxx.class
	 * 
	 * @param isCloseSelf
	 *            是否关闭本页面
	 */
	public void skip(String[] keys, String[] strValues, Class<?> clazz,
			boolean isCloseSelf) {
		// keys and strValues are parallel arrays indexed up to keys.length, so strValues must be
		// at least as long. Pairs with an empty key or a null value are left out of the intent.
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, clazz);
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			String value = strValues[i];
			if (!TextUtils.isEmpty(key) && value != null) {
				intent.putExtra(key, value);
			}
		}
		startActivity(intent);
		if (isCloseSelf) {
			SplashActivity.this.finish();
		}
	}	
	/**
	 * Stores pixel width, height and density on the application for use by other screens.
	 */
	private void getScreenWidthAndHeight() {
		displayMeterMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMeterMetrics);
		mApplication.setScreenWidth(displayMeterMetrics.widthPixels);
		mApplication.setScreenHeight(displayMeterMetrics.heightPixels);
		MApplication.setDensity(displayMeterMetrics.density);
	}
	
	/**
	 * Reuses the single MyDialog from getDialogInstance. Back presses cannot cancel it; if it is
	 * cancelled in code, the splash finishes.
	 */
	public void showLoadingDialog() {
		try {
			getDialogInstance();
			dialog.setText("加载中");
			dialog.setCancelable(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					SplashActivity.this.finish();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void dismissLoadingDialog() {
		try {
			// The null and isShowing checks let this run before any dialog exists or after it has
			// already closed.
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getDialogInstance() {
		if (dialog == null) {
			dialog=new MyDialog(this);
			dialog.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * On isSure "1" this records the image URL, the click target and urltype, makes sure the cache
	 * folders exist and, if a cached file resolves, switches advImage to its local path. onFinish
	 * runs after success or failure, so a failed request leaves isHaveAd false and goes to goLogin
	 * unless the guide is showing.
	 */
	public void getAdvertisement() {
		String url = "http://203.0.113.10:60063/Advert.ashx?type=0";
		MyHttpClient.get3(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Log.i("jin", "pic"+content);
				Logger.i(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						if (jsonObject.optString("isSure").equals("1")) {
							isHaveAd = true;
							jsonObject2 = jsonObject.getJSONObject("result");
							if (jsonObject2 != null) {
								
							advImage ="http://203.0.113.10:60063/"+jsonObject2.optString("image");
								// An empty outurl selects in-app content (type 0); otherwise the
								// external URL is opened in a web view (type 1).
								if (TextUtils.isEmpty(jsonObject2.optString("outurl"))) {
									advUrl = jsonObject2.optString("content");
									urltype = 0;
								} else {
									advUrl = jsonObject2.optString("outurl");
									urltype = 1;
								}
							
								file2=new File(FileManage.getImagePath());
								file=new File(FileManage.getImagePath()+"/yindao");
							
								// The parent is created before the subfolder because mkdir creates
								// only one level.
								if (!file2.exists()) {
									file2.mkdir();
								}
								if (!file.exists()) {
									file.mkdir();
								}
								// 已缓存则用本地图片，否则清空目录并在后台下载
								final String imageName = jsonObject2.optString("image").substring(14);
								// Only a name that resolves inside the cache folder is looked up;
								// otherwise advImage stays the remote URL.
								if (isInsideFolder(file, imageName)) {
									Uri uri=FileUtil.getImageURI(advImage,file,imageName);
									if (uri!=null) {
										String uristring=uri.getPath();
										advImage=uristring;
										
									}else{
										// With no URI returned, the cache is emptied and the image
										// is fetched on a background thread; this launch still
										// displays the remote URL.
										FileUtil.deleteAllFiles(file);
										new Thread(new Runnable(){

											@Override
											public void run() {
												try {
													FileUtil.getImageURI2(advImage,file,imageName);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											
										}).start();
									}
								}
							
							} 
						} else {
							isHaveAd = false;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (isHaveAd) {
					if (!isYindao) {
						showAdv();
					} 
				} else {
					if (!isYindao) {
						goLogin();
					} 
				}
			}
		});
	}
	/**
	 * Compares canonical paths, so ".", ".." and symbolic links are resolved first. The name
	 * counts only if the result starts with the folder path plus a separator: "a.jpg" passes,
	 * while "../a.jpg" fails. An IOException gives false.
	 */
	private static boolean isInsideFolder(File folder, String name) {
		try {
			String base = folder.getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Shows the skip control, loads advImage (remote URL or local path) into the image, and starts
	 * a 3000 ms countdown that ticks every 1000 ms.
	 */
	public void showAdv() {
		passLayout.setVisibility(View.VISIBLE);
		ImageLoaderTools.getInstance(SplashActivity.this).displayImage(advImage, iv);
		mc = new MyCountDownTimer(3000, 1000);
		mc.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the advert detail request (code 1) leads on to goLogin.
		switch (requestCode) {
		case ADV_DETAIL_REQUEST:			
			goLogin();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Updates the seconds label on each tick and, when time runs out, routes onward unless the
	 * guide is showing.
	 */
	class MyCountDownTimer extends CountDownTimer{

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (!isYindao) {
				goLogin();
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("MainActivity",
					"" + millisUntilFinished);
			// Integer division shows whole seconds left, e.g. 2950 ms displays "2".
			timeText.setText(millisUntilFinished / 1000 + "");
		}
		
	}
}
