/*
 * Sends HTTP requests to several backends through one shared asynchronous client, plus a blocking
 * HttpURLConnection path that returns the response text. post and post_wang wrap the caller's map
 * in a JSON envelope with a signed head and send it as a single REQ_MESSAGE form field. post_mg
 * sends the map as JSON in REQ_MESSAGE without a signature, while post3 and post_wang_new send
 * each entry as its own form field. post4 converts a string map and hands it to post2. Async posts
 * are registered under MApplication.mApplicationContext, so cancleRequest reaches them only when
 * given that same context.
 */
package com.lk.qf.pay.tool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lk.qf.pay.golbal.Constant;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.utils.JUtil;
import com.lk.qf.pay.utils.MD5Util;
import com.lk.qf.pay.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class MyHttpClient {

    /**
     * Shared by every async method, so cancelling through it affects requests started by any
     * caller.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();


    /**
     * Written only by the private constructor, from the app version and the shared preferences.
     */
    private static String version;
    private static String custId;
    private static String custMobile;

    /**
     * Reads the customer id and mobile from preferences, defaulting to null when unset, and sets
     * the Logger to print no method lines and no thread info.
     */
    private MyHttpClient() {
        version = Utils.getVersion(MApplication.mApplicationContext.getApplicationContext());
        custId = MApplication.getInstance().getMySharedPref().getSharePrefString("CUSTID", null);
        custMobile = MApplication.getInstance().getMySharedPref().getSharePrefString("USER_MOBILE", null);
        Logger.init("[]")
                .setMethodCount(0)
                .hideThreadInfo();
    }

    /**
     * Read and connect timeouts of 30,000 ms, applied only by post2.
     */
    private static final int SO_TIMEOUT = 30 * 1000;
    private static final int REQUEST_TIMEOUT = 30 * 1000;


    /**
     * Mutates the caller's map in place: it hashes password fields and adds device, time and user
     * fields. It then signs the body JSON and posts the envelope asynchronously. The handler gets
     * the server reply.
     */
    public static void post(Context context, String url, HashMap<String, Object> map, AsyncHttpResponseHandler handler) {
        try {
            if (map.containsKey("custPwd")) {
                // Only values shorter than 20 characters are hashed, so a longer value, such as an
                // earlier hash left in a reused map, is sent unchanged.
                if (String.valueOf(map.get("custPwd")).length() < 20) {
                    map.put("custPwd", MD5Util.generatePassword(String.valueOf(map.get("custPwd"))));
                }
            }
            // Unlike custPwd, newPwd is hashed whatever its length.
            if (map.containsKey("newPwd")) {
                map.put("newPwd", MD5Util.generatePassword(String.valueOf(map.get("newPwd"))));
            }

            map.put("sysType", "Android");
            map.put("sysVersion", Constant.SYS_VERSIN);
            map.put("appVersion", Utils.getVersion(context));
            map.put("sysTerNo", Utils.getLocalIpAddress());
            // Date and time come from two separate clock reads, as yyMMdd and HHmmss strings.
            map.put("txnDate", Utils.getCurrentDate("yyMMdd"));//自然日
            map.put("txnTime", Utils.getCurrentDate("HHmmss"));
            Logger.i("loginState:" + MApplication.getInstance().getUser_2().loginState);
            Logger.i("uId:" + MApplication.getInstance().getUser_2().uId);

            // In login states 1 and 2 the current user's id and account replace any custId or
            // custMobile the caller supplied. In other states those keys are left as given.
            if (MApplication.getInstance().getUser_2().loginState == 2 || MApplication.getInstance().getUser_2().loginState == 1) {
                map.put("custId", MApplication.getInstance().getUser_2().uId);
                map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
            }

            Gson gson = new GsonBuilder().serializeNulls().create();
            HashMap<String, Object> temp_map = new HashMap<String, Object>();
            HashMap<String, Object> temp_sign_map = new HashMap<String, Object>();
            // The signature covers JUtil's serialization of the finished map, so it must be taken
            // after every field above is added. The sent body is serialized separately by Gson
            // below.
            String temp_body = JUtil.toJsonString(map);//得到map的json字符串
            String sign = MD5Util.generateParams(new String(temp_body.getBytes(), "UTF-8"));  //生成签名
            temp_sign_map.put("SIGN", sign);
            // Builds the envelope {"REQ_BODY": map, "REQ_HEAD": {"SIGN": sign}}.
            temp_map.put("REQ_BODY", map);
            temp_map.put("REQ_HEAD", temp_sign_map);

            RequestParams post_map = new RequestParams();
            // serializeNulls keeps keys whose value is null as JSON null rather than dropping
            // them.
            post_map.put("REQ_MESSAGE", gson.toJson(temp_map));
            Logger.d("[请求参数]" + map.keySet());

            Logger.d("[请求路径]" + "http://203.0.113.10:8021/mpcctp/" + url);
            Log.i("jin2", "[请求参数]" + map.keySet());
            Log.i("jin3", "[请求路径]" + "http://203.0.113.10:8021/mpcctp/" + url);
            httpClient.post(MApplication.mApplicationContext, Urls.address("http://203.0.113.10:8021/mpcctp/" + url), post_map, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void cancleRequest(Context ctx) {
        // The true flag lets requests already running be interrupted.
        httpClient.cancelRequests(ctx, true);
    }

    public static void cancleAllRequest() {
        httpClient.cancelAllRequests(true);
    }


    static final int BUFFER_SIZE = 4096;

    /**
     * Blocks until the server answers, so on Android it must run off the main thread. It returns
     * the body lines joined without line breaks, or "" for a non-200 status or any exception.
     */
    public static String post2(String url, HashMap<String, Object> param) {
        URL u = null;
        HttpURLConnection con = null;
        String returnLine = "";
        try {
            //尝试发送请求
            u = new URL(Urls.address(url));
            con = (HttpURLConnection) u.openConnection();
            //POST请求
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            con.setReadTimeout(SO_TIMEOUT);
            con.setConnectTimeout(REQUEST_TIMEOUT);

            con.setRequestProperty("Accept", "application/json");
            con.setRequestMethod("POST");

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(true);
            // The request body is written only after the connection is open, and getResponseCode
            // below sends it and waits for the reply.
            con.connect();

            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            Gson gson = new Gson();
            // Plain Gson omits null values, unlike the serializeNulls instances used elsewhere.
            String result = gson.toJson(param);
            Logger.i("request_json", result);
            byte[] sendMessageData = result.getBytes("utf-8");

            wr.write(sendMessageData, 0, sendMessageData.length);
            wr.flush();

            int statusCode = con.getResponseCode();

            System.out.println("========statusCode========" + statusCode);

            // Only exactly 200 is read. Any other status, including other 2xx codes, leaves
            // returnLine as "".
            if (statusCode == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine strips line terminators, so a multi-line body comes back as one
                    // line.
                    returnLine = returnLine + line;
                    System.out.println(line);
                }
                System.out.println("========返回的结果的为========" + returnLine);
                in.close();
            }
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnLine;
    }

    /**
     * The GET is not tied to a Context, so only cancleAllRequest can cancel it.
     */
    public static void get3(String url, AsyncHttpResponseHandler handler) {
        try {
            Log.i("jin", "[李明请求路径]" + url);
            httpClient.get(Urls.address(url), handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads to end of stream in 4096-byte chunks and decodes the whole buffer at once, so a
     * multibyte character split across chunks still decodes intact. The stream is not closed here.
     */
    public static String InputStreamTOString(InputStream in, String encoding) throws Exception {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int count = -1;
        while ((count = in.read(data, 0, 4096)) != -1)
            outStream.write(data, 0, count);

        return new String(outStream.toByteArray(), encoding);
    }

    /**
     * Escapes only double quotes. For example, a"b becomes a\"b, while backslashes and control
     * characters pass through unchanged.
     */
    public static String string2Json(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\"':
                    sb.append("\\\"");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The url must already be complete, because no base address is prefixed here.
     */
    public static void post3(String url, HashMap<String, String> params, AsyncHttpResponseHandler handler) {
        try {
            RequestParams post_map = new RequestParams();
            //遍历map  ，key,value对加到 集合
            for (Map.Entry<String, String> entry : params.entrySet()) {
                post_map.put(entry.getKey(), entry.getValue());
            }

            httpClient.post(MApplication.mApplicationContext, Urls.address(url), post_map, handler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes a fixed host to url, sends each entry as a separate form field and logs the map as
     * JSON.
     */
    public static void post_wang_new(String url, HashMap<String, String> params, AsyncHttpResponseHandler handler) {
        try {
            RequestParams post_map = new RequestParams();


            //遍历map  ，key,value对加到 集合
            for (Map.Entry<String, String> entry : params.entrySet()) {
                post_map.put(entry.getKey(), entry.getValue());
            }


            Logger.json("[李明请求参数]", GSONUtils.gson.toJson(params));

            Log.i("jin", "[李明请求路径]" + "http://203.0.113.11:8049" + url);
            Log.i("jin", GSONUtils.gson.toJson(params));

            httpClient.post(MApplication.mApplicationContext, Urls.address("http://203.0.113.11:8049" + url), post_map, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the entries into a new map and sends the whole map as one JSON string in REQ_MESSAGE,
     * nulls included, with no signature.
     */
    public static void post_mg(Context context, String url, HashMap<String, Object> map, AsyncHttpResponseHandler handler) {
        try {

            Gson gson = new GsonBuilder().serializeNulls().create();
            HashMap<String, Object> map2 = new HashMap<String, Object>();
            //遍历map  ，key,value对加到 集合
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                map2.put(entry.getKey(), entry.getValue());
            }
            RequestParams post_map = new RequestParams();
            post_map.put("REQ_MESSAGE", gson.toJson(map2));  //将参数拼入body中
            Logger.json("[赵工请求参数]", gson.toJson(map2));

            Log.i("jin", "[赵工请求路径]" + "http://203.0.113.12:9956" + url);
            Log.i("jin", gson.toJson(map2));

            httpClient.post(MApplication.mApplicationContext, Urls.address("http://203.0.113.12:9956" + url), post_map, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String post4(String url, HashMap<String, String> param) {
        String returnLine = "";
        try {
            // The LinkedHashMap keeps the iteration order of the source HashMap when Gson
            // serializes it in post2.
            HashMap<String, Object> params = new LinkedHashMap<>();
            // 增强for循环遍历
            for (Map.Entry<String, String> mapping : param.entrySet()) {
                Object key = mapping.getValue();
                params.put(mapping.getKey(), key);
            }
            returnLine = post2(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnLine;
    }


    /**
     * Builds a header carrying the business code (the url), a timestamp and a random nonce, and
     * signs it with getSign. The map is added as the body. The signature covers only the header
     * fields, not the body.
     */
    public static void post_wang(Context context, String url, HashMap<String, Object> map, AsyncHttpResponseHandler handler) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            HashMap map2 = new HashMap();
            HashMap<String, String> map3 = new HashMap();
            map3.put("system_type", "Android");
            map3.put("version", "V1.0.0");
            map3.put("business_code", url);
            map3.put("trade_time", Utils.getCurrentDate("yyyyMMddHHmmss"));
            int i = Utils.RandomNumber(100000);
            map3.put("noncestr", i + "");
            // Signing happens before "sign" is put into map3, so the signature is not computed
            // over itself.
            String sign = getSign(map3);
            map3.put("sign", sign);

            // This adds partner_id to the caller's map.
            map.put("partner_id", "YOUR_PARTNER_ID");
            map2.put("body", map);
            map2.put("header", map3);

            RequestParams post_map = new RequestParams();
            post_map.put("REQ_MESSAGE", gson.toJson(map2));  //将参数拼入body中
            Logger.json("[李明请求参数]", gson.toJson(map2));

            Log.i("jin", "[李明请求路径]" + "http://203.0.113.11:8049" + url);
            Log.i("jin", gson.toJson(map2));

            httpClient.post(MApplication.mApplicationContext, Urls.address("http://203.0.113.11:8049" + url), post_map, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The TreeMap sorts keys ascending, and only the values are concatenated, skipping null or
     * empty ones, before the key string is appended and MD5-hashed. For example, {b:"2", a:"1",
     * c:""} gives "12" followed by the key.
     */
    public static String getSign(Map<String, String> paramValues) {
        Map<String, String> map = new TreeMap<>();
        map.putAll(paramValues);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            String keyString = entry.getKey();
            if (!TextUtils.isEmpty(value)) {
                sb.append(value);
            }
        }
        Log.i("jin", sb.toString());

        return MD5Util.encodeByMD5(sb.toString() + "YOUR_SIGN_KEY");
    }

}
