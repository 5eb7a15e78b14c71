package com.symevan.emv;

/**
 * A terminal-supported application (AID) with its risk management values, handed to the EMV
 * kernel. Hex strings unless noted.
 */
public class EMVApp {

	/** Application identifier */
	public String aid;

	/** true when a card AID that only starts with aid also matches (partial selection) */
	public boolean partialMatch;

	/** Terminal application version number (tag 9F09), 2 bytes */
	public String appVersion;

	/** Terminal action code - denial, 5 bytes */
	public String tacDenial;

	/** Terminal action code - online, 5 bytes */
	public String tacOnline;

	/** Terminal action code - default, 5 bytes */
	public String tacDefault;

	/** Terminal floor limit (tag 9F1B) in the smallest currency unit */
	public long floorLimit;

	/** Threshold value for biased random selection, smallest currency unit */
	public long threshold;

	/** Target percentage for random selection */
	public int targetPercent;

	/** Maximum target percentage for biased random selection */
	public int maxTargetPercent;

	/** Default dynamic data authentication data object list */
	public String dDOL;

	/** Default transaction certificate data object list */
	public String tDOL;

	public EMVApp(String aid) {
		this.aid = aid;
	}
}
