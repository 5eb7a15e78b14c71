/*
 * Holds login, query, version-check and download address strings; DOWNLOAD_URL alone lacks final,
 * so only it can be reassigned at runtime.
 */
package com.lk.qf.pay.beans;

public class FaceConstans {
	
	/**登录地址**/
	public static final String  LOGIN_URL ="";
	/**查询距离是否超60天地址**/
	public static final String  QUERY_URL ="";
	/**版本升级地址**/
	public static final String  CHECK_VERSION_URL ="";
	/**下载地址**/
	public static String  DOWNLOAD_URL ="";
	
}
