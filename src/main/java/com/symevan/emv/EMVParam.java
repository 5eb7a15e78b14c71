package com.symevan.emv;

import java.util.List;

/**
 * Everything EMVHandler.emvProcess needs for one transaction: terminal parameters, transaction
 * data, the supported applications, the CA keys and revocation list, the card slot, and whether
 * to stop after reading the card data.
 */
public class EMVParam {

	private EMV_Param kernelParam;
	private EMV_TransData transData;
	private List<EMVApp> apps;
	private List<EMVCapk> capks;
	private List<EMVRevoc> revocs;
	private int slot;
	private boolean readOnly;

	public EMVParam(EMV_Param kernelParam, EMV_TransData transData, List<EMVApp> apps,
			List<EMVCapk> capks, List<EMVRevoc> revocs, int slot, boolean readOnly) {
		this.kernelParam = kernelParam;
		this.transData = transData;
		this.apps = apps;
		this.capks = capks;
		this.revocs = revocs;
		this.slot = slot;
		this.readOnly = readOnly;
	}

	public EMV_Param getKernelParam() {
		return kernelParam;
	}

	public EMV_TransData getTransData() {
		return transData;
	}

	public List<EMVApp> getApps() {
		return apps;
	}

	public List<EMVCapk> getCapks() {
		return capks;
	}

	public List<EMVRevoc> getRevocs() {
		return revocs;
	}

	public int getSlot() {
		return slot;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
