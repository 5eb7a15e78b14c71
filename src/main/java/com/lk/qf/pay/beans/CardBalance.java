package com.lk.qf.pay.beans;

import android.content.Context;

import org.json.JSONException;

/**
 * Answer of CARD_QUERY: the usual REP_BODY plus the card balance in fen.
 */
public class CardBalance {

	private BasicResponse response;
	private String balance;// 余额(分)

	public CardBalance(byte[] response, Context ctx) {
		this.response = new BasicResponse(response, ctx);
	}

	public CardBalance getResult() throws JSONException {
		response.getResult();
		balance = response.getJsonBody().optString("balance");
		return this;
	}

	public boolean isSuccess() {
		return response.isSuccess();
	}

	public String getMsg() {
		return response.getMsg();
	}

	public String getRSPCOD() {
		return response.getRSPCOD();
	}

	public String getBalance() {
		return balance;
	}
}
