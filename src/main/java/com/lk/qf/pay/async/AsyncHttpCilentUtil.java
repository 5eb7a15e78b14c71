/*
 * Builds signed POST requests to a fixed server path and sends them through one AsyncHttpClient
 * held in a static field. getInstance creates the single AsyncHttpCilentUtil on first use, and its
 * constructor creates the client, so getInstance must have run before cancle or post use the
 * client. Each post rewrites the caller's map in place: it hashes password fields, adds device,
 * customer and timestamp fields, signs the JSON of the result and sends everything as one form
 * field.
 */
package com.lk.qf.pay.async;

import android.content.Context;

import com.google.gson.Gson;
import com.lk.qf.pay.golbal.Constant;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.utils.MD5Util;
import com.lk.qf.pay.utils.Utils;
import com.loopj.android.http.*;

import java.util.HashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class AsyncHttpCilentUtil {

	/**
	 * Shared by every call; it stays null until the private constructor first runs, which
	 * getInstance ensures before reading it.
	 */
	protected static AsyncHttpClient mAsyncHttpClient = null;
	private static AsyncHttpCilentUtil asyncHttp = null;
	protected Context mContext;

	/**
	 * Every call, not only the first, installs a new PersistentCookieStore built on the
	 * application context.
	 */
	public static AsyncHttpCilentUtil getInstance() {
		if (asyncHttp == null)
			asyncHttp = new AsyncHttpCilentUtil();

		HttpContext httpContext = mAsyncHttpClient.getHttpContext();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				MApplication.mApplicationContext);
		mAsyncHttpClient.setCookieStore(myCookieStore);
		CookieStore cookies = (CookieStore) httpContext
				.getAttribute("http.cookie-store");
		if (cookies != null) {
			for (Cookie cookie : cookies.getCookies()) {
			}
		}

		return asyncHttp;
	}

	/**
	 * Cancels requests posted with this same context; true lets requests already running be
	 * interrupted.
	 */
	public static void cancle(Context context){
		mAsyncHttpClient.cancelRequests(context, true);
	}
	private AsyncHttpCilentUtil() {
		if (mAsyncHttpClient == null) {
			mContext = MApplication.mApplicationContext;
			mAsyncHttpClient = new AsyncHttpClient();

		}
		Logger.init("[AsyHttpClientUtils]").hideThreadInfo();
	}

	/**
	 * Requests from this overload are tagged with the application context, so cancle with that
	 * context cancels them. The map is changed in place, so a map passed twice gets its password
	 * values hashed again.
	 */
	public void post(String url, HashMap<String, String> params,
                     AsyncHttpResponseHandler mresponseHandler) {
		if (params.containsKey("custPwd"))// 需要加密的方法
		{
			params.put("custPwd", MD5Util.generatePassword(params.get("custPwd")));
		}
		if (params.containsKey("newPwd"))// 需要加密的方法
		{
			params.put("newPwd", MD5Util.generatePassword(params.get("newPwd")));
		}

		params.put("sysType","Android");// 终端操作系统类型  版本   终端类型
		params.put("sysVersion", Constant.SYS_VERSIN);
		params.put("appVersion",Utils.getVersion(mContext));
		params.put("sysTerNo",Utils.getLocalIpAddress());
		params.put("custId",
				MApplication.getInstance().getMySharedPref()
						.getSharePrefString("CUSTID"));
		params.put("txnDate", Utils.getCurrentDate("yyMMdd"));
		params.put("txnTime", Utils.getCurrentDate("HHmmss"));



		JSONObject jo = new JSONObject();
		Gson gson = new Gson();


		HashMap<String,Object> hmap=new HashMap<String,Object>();

		HashMap<String,Object> hmap1=new HashMap<String,Object>();
		// The signature covers only the fields added above, so a new field must be put before this
		// line to be signed.
		hmap1.put("SIGN",MD5Util.generatePassword(gson.toJson(params)));//签名

		hmap.put("REQ_BODY",params);
		hmap.put("REQ_HEAD",hmap1);

		RequestParams params1 = new RequestParams();
		// The single form field carries JSON shaped as
		// {"REQ_BODY":{fields},"REQ_HEAD":{"SIGN":hash}}.
		params1.put("REQ_MESSAGE", gson.toJson(hmap));

		Logger.d("request-->REQ_MESSAGE=" + gson.toJson(hmap));
		mAsyncHttpClient.post(MApplication.mApplicationContext, "http://203.0.113.10:8021/mpcctp/" + url,
				params1, mresponseHandler);
	}

	/**
	 * Builds the same message as the other overload but tags the request with ctx, so cancle(ctx)
	 * cancels it.
	 */
	public void post(Context ctx, String url, HashMap<String, String> params,
                     AsyncHttpResponseHandler mresponseHandler) {
		if (params.containsKey("custPwd"))// 需要加密的方法
		{
			params.put("custPwd",
					MD5Util.generatePassword(params.get("custPwd")));
		}
		if (params.containsKey("newPwd"))// 需要加密的方法
		{
			params.put("newPwd",
					MD5Util.generatePassword(params.get("newPwd")));
		}
		params.put("sysType","Android");// 终端操作系统类型  版本   终端类型
		params.put("sysVersion", Constant.SYS_VERSIN);
		params.put("appVersion",Utils.getVersion(mContext));
		params.put("sysTerNo",Utils.getLocalIpAddress());
		params.put("custId",
				MApplication.getInstance().getMySharedPref()
						.getSharePrefString("CUSTID"));
		params.put("txnDate", Utils.getCurrentDate("yyMMdd"));
		params.put("txnTime", Utils.getCurrentDate("HHmmss"));
		JSONObject jo = new JSONObject();
		Gson gson = new Gson();
		HashMap<String,Object> hmap=new HashMap<String,Object>();

		HashMap<String,Object> hmap1=new HashMap<String,Object>();
		hmap1.put("SIGN",MD5Util.generatePassword(gson.toJson(params)));//签名
		hmap.put("REQ_BODY",params);
		hmap.put("REQ_HEAD",hmap1);

		RequestParams params1 = new RequestParams();
		params1.put("REQ_MESSAGE", gson.toJson(hmap));
		Logger.d("[RequestUrl]==http://203.0.113.10:8021/mpcctp/" + url);
		Logger.json("---[Request]---", gson.toJson(hmap));
		mAsyncHttpClient.post(ctx, "http://203.0.113.10:8021/mpcctp/" + url, params1,
				mresponseHandler);
	}



}
