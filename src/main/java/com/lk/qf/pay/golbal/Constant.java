package com.lk.qf.pay.golbal;

import android.os.Environment;

import java.util.Arrays;
import java.util.List;

public class Constant {

	public static final String SYS_VERSIN = android.os.Build.VERSION.RELEASE;

	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/callatro/";
	public static String dbPath = ROOT_PATH + "db/";
	public static String imagePath = ROOT_PATH + "image";

	/** 读卡器蓝牙名称前缀 */
	public static final List<String> BLUE_START = Arrays.asList("DHPB", "BB", "DB", "ZCPA", "ZCPB", "MF", "M1", "YH", "MP");

	/** 低电量读数 */
	public static final List<String> BATTERY_LOW = Arrays.asList("0", "1", "00", "01");

	/** 1 交易, 2 激活 */
	public static String IS_ACTIVATE = "1";
	/** 1 未激活, 2 已激活 */
	public static String ACTIVATE_STUTAS = "1";
}
