// Stand-in for the face-check SDK com.authreal (served by no registry). The real SDK opens its own
// screens (camera, ID card scan), asks its service for the verdict and hands the service's answer to
// the OnResultListener as JSON. Here no camera or service is at hand: the run tells the stand-in who
// stands in front of the camera and what the service found (present), and the stand-in hands back the
// answer in the SDK's format, built from that. With nothing presented the user leaves the SDK's
// screens: ret_code 900001. It never makes up a verdict of its own.
package com.authreal.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthBuilder {

	/** what the run gives the SDK: the person checked and the service's finding */
	private static String presentedName, presentedIdNo, presentedResult, frontUrl, backUrl;
	private static float presentedScore;
	private static boolean presented;

	private final String partnerOrderId, key, notifyUrl;
	private final OnResultListener listener;
	private String userId, idName, idNo;

	public AuthBuilder(String partnerOrderId, String key, String notifyUrl, OnResultListener listener) {
		this.partnerOrderId = partnerOrderId;
		this.key = key;
		this.notifyUrl = notifyUrl;
		this.listener = listener;
	}

	/**
	 * The run's input: the ID card read by the SDK (name, number and the service's copies of its
	 * photos, front and back) and the service's verdict: result_auth T (passed), C (to manual review) or
	 * F (refused) with the similarity score.
	 */
	public static synchronized void present(String name, String idNo, String resultAuth, float score,
			String urlFrontcard, String urlBackcard) {
		presentedName = name;
		presentedIdNo = idNo;
		presentedResult = resultAuth;
		presentedScore = score;
		frontUrl = urlFrontcard;
		backUrl = urlBackcard;
		presented = true;
	}

	/** nobody in front of the camera any more */
	public static synchronized void leave() {
		presented = false;
	}

	public void setVoiceEnable(boolean enable) {
	}

	public void setFVSafeMode(FVSdk.FVSafeMode mode) {
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** the simple check: the user's own name and ID number, checked against the face */
	public void setIDCard(String name, String idNo) {
		this.idName = name;
		this.idNo = idNo;
	}

	/** living-body check with the ID card scanned by the SDK */
	public void faceAuth(Context context) {
		answer(false);
	}

	/** living-body check against the name and number given (setIDCard) or typed into the SDK */
	public void faceAuthSimple(Context context) {
		answer(true);
	}

	private void answer(boolean simple) {
		final String result = result(simple);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(result);
			}
		});
	}

	private static synchronized String resultOf(boolean simple, String idName, String idNo, String partnerOrderId) {
		JSONObject json = new JSONObject();
		try {
			json.put("partner_order_id", partnerOrderId);
			if (!presented) {
				json.put("ret_code", "900001");
				json.put("ret_msg", "用户取消认证");
				return json.toString();
			}
			String result = presentedResult;
			String name = presentedName, number = presentedIdNo;
			// the simple check compares the face with the person the caller names
			if (simple && idNo != null) {
				name = idName;
				number = idNo;
				if (!idNo.equalsIgnoreCase(presentedIdNo)) {
					result = "F";
				}
			}
			json.put("ret_code", "000000");
			json.put("ret_msg", "F".equals(result) ? "认证未通过" : "认证完成");
			json.put("result_auth", result);
			json.put("be_idcard", String.valueOf("F".equals(result) ? 0f : presentedScore));
			json.put("id_name", name);
			json.put("id_no", number);
			if (!simple) {
				json.put("url_frontcard", frontUrl);
				json.put("url_backcard", backUrl);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	private String result(boolean simple) {
		return resultOf(simple, idName, idNo, partnerOrderId);
	}
}
