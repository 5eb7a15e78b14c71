/*
 * Holds command byte sequences as hex text, mostly two-digit groups separated by single spaces,
 * with each field named after its hex digits. The fields are public, static and not final, so any
 * code in the process can reassign them, and every later reader sees the new value.
 */
package com.symevan;

public final class CommandCodes {

	public static String command0101 = "01 01";
	public static String command0107 = "01 07";
	public static String command0106 = "01 06";
	public static String command0105 = "01 05";
	public static String command1102 = "11 02";
	
	public static String command1b02 = "1b 02";
	
	public static String command1b20 = "1b 20";
	
	public static String command1106 = "11 06";
	public static String command0b09 = "0b 09";
	public static String command0b0a = "0b 0a";
	public static String command0102 = "01 02";
	public static String command0103 = "01 03";
	public static String command0104 = "01 04";
	public static String command020705 = "02 07 05";
	/**
	 * Letter case differs between entries, such as "0A" here and "0a" in command0b0a, so a
	 * case-sensitive comparison against these strings must use the exact case.
	 */
	public static String command02070a = "02 07 0A";
	public static String command020801 = "02 08 01";
	public static String command020802 = "02 08 02";
	public static String command020803 = "02 08 03";
	
	public static String command03070700 = "03 07 07 00";
	public static String command03070000 = "03 07 00 00";
	
	public static String command03070b00 = "03 07 0b 00";
	public static String command09070300050084000008 = "09 07 03 00 05 00 84 00 00 08";
	
	public static String command03070200 = "03 07 02 00";
	public static String command030700 = "03 07 00";
	public static String command030701 = "03 07 01";
	/**
	 * These four-digit entries, like the 36/37/34 ones below, are written without spaces, unlike
	 * the grouped entries.
	 */
	public static String commandff3f = "ff3f";
	public static String command333f = "333f";
	public static String command323f = "323f";
	public static String command020300 = "02 03 00";
	public static String command020301 = "02 03 01";
	public static String command020302 = "02 03 02";
	public static String command040303 = "04 03 03";
	public static String command020304 = "02 03 04";
	/**
	 * This value has a space on both sides. Joining it between other groups keeps single spacing:
	 * "01" + " 0e " + "02" gives "01 0e 02".
	 */
	public static String command0e = " 0e ";
	public static String command027000 = "02 70 00";

	/**
	 * Each 8x entry ends with a space, so appending another group directly, e.g. "80 00 " + "01",
	 * gives "80 00 01".
	 */
	public static String command8000 = "80 00 ";
	public static String command8001 = "80 01 ";
	public static String command8002 = "80 02 ";
	public static String command8003 = "80 03 ";
	public static String command8004 = "80 04 ";
	public static String command8005 = "80 05 ";
	public static String command8006 = "80 06 ";
	public static String command8007 = "80 07 ";
	
	public static String command8100 = "81 00 ";
	public static String command8101 = "81 01 ";
	public static String command8102 = "81 02 ";
	public static String command8103 = "81 03 ";
	public static String command8104 = "81 04 ";
	
	public static String command8200 = "82 00 ";
	
	public static String command8204 = "82 04 ";
	
	public static String command8300 = "83 00 ";
	public static String command8301 = "83 01 ";
	public static String command8302 = "83 02 ";
	
	public static String command8202 = "82 02 ";
	public static String command020c01 = "02 0C 01";
	public static String command020c00 = "02 0C 00";
	public static String command363f = "363f";
	public static String command373f = "373f";
	public static String command343f = "343f";
	public static String command90 = "90";
	public static String command01a1="01 a1";
	
}
