package com.lk.qf.pay.beans;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the main server (MyHttpClient.post):
 * {"REP_HEAD":{"SIGN":...},"REP_BODY":{"RSPCOD":"000000","RSPMSG":...,...}}.
 * "000000" is success; getJsonBody() gives REP_BODY.
 */
public class BasicResponse implements Serializable {

	private static final long serialVersionUID = 7314798688932428398L;
	private byte[] response;
	private Context ctx;
	private boolean isSuccess = false;
	protected String RSPCOD;
	protected String RSPMSG;
	private JSONObject jsonBody;

	public BasicResponse(byte[] response, Context ctx) {
		this.response = response;
		this.ctx = ctx;
	}

	/**
	 * Parses the answer; a missing REP_BODY throws JSONException.
	 */
	public BasicResponse getResult() throws JSONException {
		if (response == null) {
			throw new JSONException("empty response");
		}
		JSONObject body = new JSONObject(new String(response))
				.getJSONObject("REP_BODY");
		this.jsonBody = body;
		RSPCOD = body.optString("RSPCOD");
		RSPMSG = body.optString("RSPMSG");
		Log.i("BasicResponse", "RSPCOD" + RSPCOD + "RSPMSG" + RSPMSG);
		isSuccess = "000000".equals(RSPCOD);
		return this;
	}

	public String getRSPCOD() {
		return RSPCOD;
	}

	public String getMsg() {
		return RSPMSG;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public JSONObject getJsonBody() {
		return jsonBody;
	}
}
