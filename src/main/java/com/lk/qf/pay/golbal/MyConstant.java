/*
 * Holds app-wide compile-time constants: a channel-pay switch, three merchant numbers, a user-key
 * suffix for SharedPreferences, and back-end service addresses.
 */
package com.lk.qf.pay.golbal;

public class MyConstant {

    /**
     * As a static final boolean, branches on it are fixed at compile time, so changing it needs a
     * rebuild.
     */
    public static final boolean IS_CHANNEL_PAY = true; // 是否是通道支付

    public static final String MERCHANT_NO_SJCZ = "MERCHANT_NO_PLACEHOLDER_1"; // 287线上手机充值商户号
    public static final String MERCHANT_NO_WZJF = "MERCHANT_NO_PLACEHOLDER_2"; // 287线上违章缴费商户号
    public static final String MERCHANT_NO_SBCG = "MERCHANT_NO_PLACEHOLDER_3"; // 287线上刷卡成功商户号

    public static final String SP_USER_SUFFIX = "_com.callatro.pay"; // SharePreference保存用户时用户名的后缀
    /**
     * Holds only a host, with no scheme or port, unlike the other addresses.
     */
    public final static String HEART_URL = "203.0.113.10";
    public final static String ROOT_URL = "http://203.0.113.11:8021/mpcctp/";
    public static final String CUNGUN = "http://203.0.113.10:9910/accountsys/store.do";
    public final static String WY_URL = "http://203.0.113.10:8049";// 违章统一支付接口
    /**
     * Ends with a slash, unlike WY_URL, MG_URL and EMB_URL, so paths joined to it should not start
     * with one.
     */
    public final static String WY_NEW_URL = "http://203.0.113.12:60066/";// 新的违章统一底层接口
    public final static String SXH_URL = "http://203.0.113.10:8061/";// 生活缴费统一底层接口
    public final static String ZDF_URL = "http://www.settle.example/elproject/dl.php/";//易结算接口
    public final static String MG_URL = "http://203.0.113.13:9956";// 纯刷卡主程序
    public final static String YXT_URL = "http://203.0.113.12:60063/";// 用信通主程序
    public final static String EMB_URL = "http://203.0.113.13:9923";//记账本地址
}
