/*
 * Starts identity checks through the AuthBuilder SDK, each call building a builder from a fresh
 * user id, the shared OID_CURRENT, the notify address and the caller's listener, which receives
 * the outcome. The simple variant also passes the name and ID number held in IDHodler, so those
 * must be filled in before it runs.
 */
package com.lk.qf.pay.tool;

import android.content.Context;

import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.lk.qf.pay.activity.IDHodler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AuthTool {
    final static String OID_TEST = "YOUR_OID_TEST";
    final static String OID_COMMEN = "YOUR_OID_COMMEN";
    /**
     * Not assigned anywhere in this class; it must be set before either method is called, because
     * both pass it to the builder.
     */
    public static String OID_CURRENT;
    static final String urlNotify = "https://idsafe-auth.udcredit.com/front/4.0/api/countUnCheckOrder";
    public static String LOGIN_NUM = "201707185520";
    private static String bankcard_no = "6200000000000000000";
    private static boolean must2C = false;

    //活体人脸识别
    public static void faceAuth(Context context, OnResultListener listener) {
        // The id is "A_" followed by 14 digits running from year to second, so two calls within
        // the same second produce the same id.
        String userId = "A_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        AuthBuilder mAuthBuilder = new AuthBuilder(userId, OID_CURRENT, urlNotify, listener);
        mAuthBuilder.setUserId(userId);
        mAuthBuilder.faceAuth(context);
    }


    //活体+网纹简版
    public static void faceSimpleAuth(Context context, OnResultListener listener) {
        String userId = "A_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        AuthBuilder mAuthBuilder = new AuthBuilder(userId, OID_CURRENT, urlNotify, listener);
        mAuthBuilder.setUserId(userId);
        //简版必须调用，用户对应的验证信息
        mAuthBuilder.setIDCard(IDHodler.name, IDHodler.id_no);
        mAuthBuilder.faceAuthSimple(context);
    }
}
