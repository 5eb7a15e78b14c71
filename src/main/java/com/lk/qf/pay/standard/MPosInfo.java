package com.lk.qf.pay.standard;

/**
 * 设备信息: 产品型号, 软件版本, 硬件序列号, 客户序列号(即终端SN).
 */
public class MPosInfo {
	private String productModel;
	private String softVer;
	private String hardSN;
	private String clientSN;

	public void setProductModel(String productModel) {
		this.productModel = productModel;
	}

	public void setSoftVer(String softVer) {
		this.softVer = softVer;
	}

	public void setHardSN(String hardSN) {
		this.hardSN = hardSN;
	}

	public String getClientSN() {
		return clientSN;
	}

	public void setClientSN(String clientSN) {
		this.clientSN = clientSN;
	}
}
