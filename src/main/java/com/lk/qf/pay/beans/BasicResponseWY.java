/*
 * Reads a JSON response from bytes the same way as BasicResponseNew: header ret_code and ret_msg
 * into RSPCOD and RSPMSG, body object into jsonBody. The getters hold nothing until getResult has
 * run.
 */
package com.lk.qf.pay.beans;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicResponseWY implements Serializable {

	private static final long serialVersionUID = 7314798688932428397L;
	private byte[] response;
	private Context ctx;
	private String msg;
	private boolean isSuccess=false;
	protected String RSPCOD;
	protected String RSPMSG;
	private JSONObject jsonBody;
	public BasicResponseWY(byte[] response,Context ctx){
		this.response=response;
		this.ctx=ctx;
	}
	/**
	 * Null bytes give null; text that isn't JSON, or that lacks a header object, throws
	 * JSONException, while a bad body is only logged and jsonBody stays null.
	 */
	public BasicResponseWY getResult() throws JSONException
	{


		if(response!=null){
			JSONObject obj = new JSONObject(new String(response))
					.getJSONObject("header");
			JSONObject  obj2 = null;
			try {
				if(!TextUtils.isEmpty(new JSONObject(new String(response))
						.optString("body"))){
					obj2=new JSONObject(new String(response))
							.getJSONObject("body");
					this.jsonBody=obj2;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("ddd","ret_msg"+obj.optString("ret_msg")+"ret_code"+obj.optString("ret_code")+"obj"+obj2);
			RSPCOD=obj.optString("ret_code");
			RSPMSG=obj.optString("ret_msg");
			// Only the exact string "0000" counts as success; an absent code becomes "" and fails.
			if (obj.optString("ret_code").equals("0000")) {
				isSuccess = true;
			} else  {

				isSuccess = false;

			}
			return this;
		}
		else{
			return null;
		}

	}
	public String getRSPCOD() {
		return RSPCOD;
	}
	public void setRSPCOD(String rSPCOD) {
		RSPCOD = rSPCOD;
	}
	public String getRSPMSG() {
		return RSPMSG;
	}
	public void setRSPMSG(String rSPMSG) {
		RSPMSG = rSPMSG;
	}
	public boolean isSuccess() {
		return isSuccess;
	}

	public JSONObject getJsonBody() {
		return jsonBody;
	}

	public void setJsonBody(JSONObject jsonBody) {
		this.jsonBody = jsonBody;
	}

}
