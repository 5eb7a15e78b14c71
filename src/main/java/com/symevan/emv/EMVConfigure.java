package com.symevan.emv;

import com.symevan.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the EMVParam for a contact IC card transaction of a given amount: a Chinese terminal
 * (currency and country 156) that takes the UnionPay debit, credit and quasi-credit applications
 * and sends every transaction online (floor limit 0).
 */
public class EMVConfigure {

	/** UnionPay debit, credit and quasi-credit application identifiers */
	private static final String[] AIDS = { "A000000333010101", "A000000333010102", "A000000333010103" };

	/** Amount in the smallest currency unit (fen) */
	private int amount;

	public EMVConfigure(int amount) {
		this.amount = amount;
	}

	/**
	 * Builds the parameters, with the current date and time as the transaction date and time.
	 *
	 * @return the parameters for EMVHandler.emvProcess
	 */
	public EMVParam getEmvConfig() {
		EMV_Param kernelParam = new EMV_Param();
		// attended, merchant controlled, offline with online capability
		kernelParam.terminalType = 0x22;
		// manual key entry, magnetic stripe, IC; plaintext and enciphered offline PIN,
		// enciphered online PIN, signature, no CVM; SDA, DDA, CDA
		kernelParam.capability = "E0F8C8";
		// goods and services; numeric, alphabetic, command and function keys; attendant
		// display and print; code table 1
		kernelParam.exCapability = "6000F0A001";
		kernelParam.countryCode = "0156";
		kernelParam.transCurrCode = "0156";
		kernelParam.transCurrExp = 2;

		String[] now = new SimpleDateFormat("yyMMdd HHmmss", Locale.getDefault()).format(new Date()).split(" ");
		EMV_TransData transData = new EMV_TransData();
		transData.amount = this.amount;
		transData.otherAmount = 0;
		// goods and services
		transData.transType = "00";
		transData.transDate = now[0];
		transData.transTime = now[1];

		List<EMVApp> apps = new ArrayList<EMVApp>();
		for (int i = 0; i < AIDS.length; i++) {
			EMVApp app = new EMVApp(AIDS[i]);
			app.partialMatch = true;
			app.appVersion = "0030";
			app.tacDenial = "0010000000";
			app.tacOnline = "D84004F800";
			app.tacDefault = "D84004A800";
			app.floorLimit = 0;
			app.threshold = 0;
			app.targetPercent = 0;
			app.maxTargetPercent = 0;
			app.dDOL = "9F3704";
			app.tDOL = "";
			apps.add(app);
		}

		// The tree holds no CA public keys or revocation entries; cards are then taken without
		// offline data authentication and go online.
		List<EMVCapk> capks = new ArrayList<EMVCapk>();
		List<EMVRevoc> revocs = new ArrayList<EMVRevoc>();

		return new EMVParam(kernelParam, transData, apps, capks, revocs, Settings.SLOT_IC, false);
	}
}
