/*
 * Fetches the remote release description over HTTP, compares it with the installed package's
 * version code and name, and reports the outcome as a broadcast whose action is UPDATE. onStart
 * reads the URL from a string resource into the static UPDATE_URL. When the device is connected,
 * it runs doGet and getUpdateMessage on a worker thread so the network call stays off the main
 * thread. The keys "last_version" and "isupdate" in the app's private SharedPreferences, named
 * after the package, decide between an ordered broadcast carrying the UpdateMessageFIR and a plain
 * one with UPDATE_FLAG false. Every path ends in stopSelf, so each start performs a single check.
 */
package com.lk.qf.pay.tool;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.IBinder;
import android.text.TextUtils;

import com.callatro.pay.R;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServiceFIR extends Service {
	/**
	 * Assigned on every onStart from a string resource and read only by the worker thread started
	 * there.
	 */
	public static String UPDATE_URL;
	/**
	 * UPDATE is both the broadcast action and the extra key under which the UpdateMessageFIR is
	 * attached; the other constants are extra keys that receivers read back.
	 */
	public static String UPDATE = "com.callatro.pay.update";
	public static String UPDATE_FLAG = "com.callatro.pay.update.flag";
	public static String IS_MUST_UPDATE = "isMustUpdate";
	public static String IS_AUTOMATIC_UPDATE = "isAutomaticUpdate";
	public static String UPDATE_DOWN_URL = "UPDATE_DOWN_URL";

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		UPDATE_URL = getResources().getString(R.string.fir_pay_url);
		// A null intent carries no flags, so the service stops without sending any broadcast.
		if (intent == null) {
			stopSelf();
		} else {
			// Defaults to true when the caller omits the extra. An automatic check may be held
			// back by the isupdate preference, while a manual check always reaches the ordered
			// broadcast.
			final boolean isAutomatic = intent.getBooleanExtra(
					IS_AUTOMATIC_UPDATE, true);
			if (Utils.isConnected()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						String result = doGet(UPDATE_URL);
						if (result != null) {
							UpdateMessageFIR updateMessage = getUpdateMessage(result);
							// An update is considered only when the installed code is known
							// (getVersion gives -1 on failure) and the remote code is strictly
							// greater. Equal or lower codes fall through to the UPDATE_FLAG false
							// broadcast below.
							if (updateMessage != null
									&& -1 != getVersion()
									&& updateMessage.version > getVersion()) {
								SharedPreferences settings = MApplication
										.getInstance()
										.getSharedPreferences(
												MApplication.getInstance()
														.getPackageName(),
												Context.MODE_PRIVATE);
								Editor editor = settings.edit();
								boolean isMustUpdate = false;
								if (updateMessage.versionShort != null
										&& !TextUtils
												.isEmpty(updateMessage.versionShort)) {
									int[] remote = getVersionNameSplit(updateMessage.versionShort);
									int[] local = getVersionNameSplit(getVersionName());
									if (remote != null && local != null
											&& remote.length == 3
											&& local.length == 3) {
										// Only the first two parts are compared, and isMustUpdate
										// is set as soon as a local part is below the remote one.
										// For example, local 1.2.5 against remote 1.3.0 stops at
										// i=1 with 2 < 3, while remote 1.2.9 leaves it false.
										// Names that do not split into exactly three parts skip
										// this check.
										for (int i = 0; i < remote.length; i++) {
											if (i == 0 || i == 1) {
												if (local[i] < remote[i]) {
													isMustUpdate = true;
													break;
												}
											}

										}
									}
								}
								// Only an optional, automatic check consults isupdate; a forced or
								// manual check goes to the else branch.
								if (!isMustUpdate && isAutomatic) {

									// isupdate defaults to true, and while it is true every newer
									// remote code is announced.
									boolean isUpdate = settings.getBoolean(
											"isupdate", true);
									if (isUpdate) {
										editor.putInt("last_version",
												updateMessage.version);
										editor.commit();
										Intent i = new Intent();
										i.setAction(UPDATE);
										i.putExtra(IS_AUTOMATIC_UPDATE,
												isAutomatic);
										i.putExtra(UPDATE_FLAG, true);
										i.putExtra(UPDATE, updateMessage);
										i.putExtra(IS_MUST_UPDATE, isMustUpdate);
										i.putExtra(UPDATE_DOWN_URL,
												updateMessage.update_url);
										// Sent as an ordered broadcast, so receivers run one at a
										// time in priority order and one of them may abort it.
										sendOrderedBroadcast(i, null);
									} else {
										// With isupdate false, a code is announced only once.
										// last_version holds the last remote code seen, so a code
										// already stored gets a plain broadcast with UPDATE_FLAG
										// false instead.
										int lastGetVersion = settings.getInt(
												"last_version", 0);
										if (lastGetVersion < updateMessage.version) {
											editor.putInt("last_version",
													updateMessage.version);
											editor.commit();
											Intent i = new Intent();
											i.setAction(UPDATE);
											i.putExtra(IS_AUTOMATIC_UPDATE,
													isAutomatic);
											i.putExtra(UPDATE_FLAG, true);
											i.putExtra(UPDATE, updateMessage);
											i.putExtra(IS_MUST_UPDATE,
													isMustUpdate);
											i.putExtra(UPDATE_DOWN_URL,
													updateMessage.update_url);
											sendOrderedBroadcast(i, null);
										} else {
											editor.putInt("last_version",
													updateMessage.version);
											editor.commit();
											Intent i = new Intent();
											i.setAction(UPDATE);
											i.putExtra(IS_AUTOMATIC_UPDATE,
													isAutomatic);
											i.putExtra(UPDATE_FLAG, false);
											i.putExtra(UPDATE_DOWN_URL,
													updateMessage.update_url);
											sendBroadcast(i, null);
										}
									}
								} else {
									editor.putInt("last_version",
											updateMessage.version);
									// A forced or manual check resets isupdate to true, so the
									// next automatic check announces again.
									editor.putBoolean("isupdate", true);
									editor.commit();

									Intent i = new Intent();
									i.setAction(UPDATE);
									i.putExtra(IS_AUTOMATIC_UPDATE, isAutomatic);
									i.putExtra(UPDATE_FLAG, true);
									i.putExtra(UPDATE, updateMessage);
									i.putExtra(IS_MUST_UPDATE, isMustUpdate);
									i.putExtra(UPDATE_DOWN_URL,
											updateMessage.update_url);
									sendOrderedBroadcast(i, null);
								}
							} else {
								// Reached when the remote code is missing or not newer, or when
								// the local code is unknown.
								Intent i = new Intent();
								i.setAction(UPDATE);
								i.putExtra(IS_AUTOMATIC_UPDATE, isAutomatic);
								i.putExtra(UPDATE_FLAG, false);
								sendBroadcast(i, null);
							}
						} else {
							// Reached when the request failed or returned a non-200 status.
							Intent i = new Intent();
							i.setAction(UPDATE);
							i.putExtra(IS_AUTOMATIC_UPDATE, isAutomatic);
							i.putExtra(UPDATE_FLAG, false);
							sendBroadcast(i, null);
						}
						// Runs on the worker thread after the broadcast, so the service ends only
						// once the check is complete.
						stopSelf();
					}
				}).start();

			} else {
				Intent i = new Intent();
				i.setAction(UPDATE);
				i.putExtra(IS_AUTOMATIC_UPDATE, isAutomatic);
				i.putExtra(UPDATE_FLAG, false);
				sendBroadcast(i, null);
				stopSelf();
			}
		}
	}

	/**
	 * Returns the installed versionCode, or -1 if the package lookup fails; onStart treats -1 as a
	 * reason not to offer an update.
	 */
	private int getVersion() {
		int verCode = -1;
		try {
			verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The result object is created before parsing, so it is non-null even for invalid JSON, with
	 * its fields left unset. For absent keys optString yields an empty string and optInt yields 0,
	 * so a missing version reads as 0.
	 */
	public static UpdateMessageFIR getUpdateMessage(String json) {
		UpdateMessageFIR result = null;
		try {
			result = new UpdateMessageFIR();
			JSONObject jsonObject = new JSONObject(json);
			result.name = jsonObject.optString(UpdateMessageFIR.NAME);
			result.version = jsonObject.optInt(UpdateMessageFIR.VERSION);
			result.changelog = jsonObject
					.optString(UpdateMessageFIR.CHANGELOG);
			result.versionShort = jsonObject
					.optString(UpdateMessageFIR.VERSIONSHORT);
			result.update_url = jsonObject.optString(UpdateMessageFIR.PATH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Spaces are encoded as %20 before Urls.address builds the request, and the connect and read
	 * timeouts are 20 s each. The body is returned only for HTTP 200; any other status or any
	 * exception gives null.
	 */
	public static String doGet(String url) {
		String result = null;
		url = url.replaceAll(" ", "%20");
		HttpGet httpGet = new HttpGet(Urls.address(url));
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
		HttpResponse response;
		try {
			response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Falls back to an empty string when the lookup fails, and getVersionNameSplit turns that into
	 * null because it splits into a single part.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns three ints only for a name with exactly three dot-separated parts, otherwise null. A
	 * part rejected by Utils.isDigits stays 0, while "2.10.3" gives [2, 10, 3].
	 */
	private int[] getVersionNameSplit(String versionName) {
		try {
			String[] names = versionName.split("\\.");

			if (names != null) {
				if (names.length == 3) {
					int[] versionNum = new int[3];
					for (int i = 0; i < versionNum.length; i++) {
						if (Utils.isDigits(names[i]))
							versionNum[i] = Integer.valueOf(names[i]);
					}
					return versionNum;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

}
