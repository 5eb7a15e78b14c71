package com.lk.qf.pay.golbal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主服务器 (MyHttpClient.post) 的接口名, 以及服务器地址的设置
 */
public class Urls {

	public static final String ACTIVATE_PAYMENT = "activatePayment.action";
	public static final String ACTIVATE_QUERY = "activateQuery.action";
	public static final String BIND_DEVICE_LIST = "bindDeviceList.action";
	public static final String BIND_BANKCARD = "bindBankcard.action";
	public static final String BLUETOOTH_SIGN = "bluetoothSign.action";
	public static final String CALCULATE_FEE = "calculateFee.action";
	public static final String CALC_FEE = "calcFee.action";
	public static final String CARD_QUERY = "cardQuery.action";
	public static final String CHANGE_PWD = "changePwd.action";
	public static final String CHECK_VERIFY = "checkVerify.action";
	public static final String CREATE_ORDER = "createOrder.action";
	public static final String CREDIT_PAYMENT = "creditPayment.action";
	public static final String CREDIT_RECORD = "creditRecord.action";
	public static final String GET_BANKCARD_LIST = "getBankcardList.action";
	public static final String GET_SIYAOSU = "getSiyaosu.action";
	public static final String GET_USER_INFO = "getUserInfo.action";
	public static final String GET_VERIFY = "getVerify.action";
	public static final String LIVING_BODY_VERIFY = "livingBodyVerify.action";
	public static final String LOGIN = "login.action";
	public static final String OPEN_CREDIT = "openCredit.action";
	public static final String ORDER_LIST_JF = "orderListJf.action";
	public static final String ORDER_NUM_CASHIN = "orderNumCashin.action";
	public static final String ORDER_NUM_JF = "orderNumJf.action";
	public static final String PAY_ORDER_CASHIN = "payOrderCashin.action";
	public static final String PAY_ORDER_JF = "payOrderJf.action";
	public static final String POS_BING = "posBing.action";
	public static final String QUERY_BALANCE = "queryBalance.action";
	public static final String QUERY_ORDER_JF = "queryOrderJf.action";
	public static final String REGISTER = "register.action";
	public static final String RESET_PWD = "resetPwd.action";
	public static final String SUBMIT_ORDER_CASHIN = "submitOrderCashin.action";
	public static final String SUBMIT_ORDER_JF = "submitOrderJf.action";
	public static final String T0_APPLY = "t0Apply.action";
	public static final String TERM_DEVICE_LIST = "termDeviceList.action";
	public static final String TRADE_HUI_ZONG = "tradeHuiZong.action";
	public static final String TRADE_INFO = "tradeInfo.action";
	public static final String TRADE_PAY = "tradePay.action";
	public static final String TRANFER = "tranfer.action";
	public static final String UPLOAD_SIGNTURE = "uploadSignture.action";
	public static final String WITHFRAWADD = "withfrawadd.action";
	public static final String WITHFRAWBAWHITELIST = "withfrawbawhitelist.action";

	/**
	 * 系统属性 pay.server.host: 设置后, 代码中写定的服务器地址 (203.0.113.x 与 *.example)
	 * 都指向这台主机, 端口与路径不变; 未设置时地址保持原样.
	 */
	public static final String SERVER_HOST = System.getProperty("pay.server.host");

	private static final Pattern FIXED_HOST = Pattern.compile("(?<=^|//)(203\\.0\\.113\\.\\d+|[\\w.-]+\\.example|id\\.elvetia\\.com|www\\.chinaeasypay\\.cn)(?=[:/]|$)");

	/** 把 url 或主机名中写定的服务器地址换成设置的主机 */
	public static String address(String url) {
		if (SERVER_HOST == null || SERVER_HOST.length() == 0 || url == null) {
			return url;
		}
		Matcher m = FIXED_HOST.matcher(url);
		return m.find() ? m.replaceFirst(Matcher.quoteReplacement(SERVER_HOST)) : url;
	}
}
