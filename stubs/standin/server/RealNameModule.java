// Part of the server stand-in (see PayServer): the main server's real-name requests (a MainApi.Module).
// livingBodyVerify.action: the merchant's name and ID number after a face check (no photos, or the ID
// card photos the face-check SDK read), or with a photo of the merchant holding the ID card for manual
// review. A face-checked merchant is verified at once (custStatus 2); a manual one waits for review
// (custStatus 1).
package standin.server;

import com.google.gson.JsonObject;
import com.lk.qf.pay.golbal.Urls;

class RealNameModule implements MainApi.Module {

	static final String BAD_ID = "100007", ID_TAKEN = "100008";
	static final int UNVERIFIED = 0, IN_REVIEW = 1, VERIFIED = 2;

	private final Store store;

	RealNameModule(Store store) {
		this.store = store;
	}

	@Override
	public String answer(String name, JsonObject body, Store.Account account, JsonObject rep) {
		if (!Urls.LIVING_BODY_VERIFY.equals(name)) {
			return null;
		}
		if (account == null) {
			return MainApi.code(rep, MainApi.NOT_REGISTERED, "该手机号未注册");
		}
		String custName = MainApi.str(body, "custName");
		String idNo = MainApi.str(body, "certificateNo");
		if (custName == null || custName.trim().isEmpty()) {
			return MainApi.code(rep, BAD_ID, "姓名不能为空");
		}
		if (!validIdNumber(idNo)) {
			return MainApi.code(rep, BAD_ID, "身份证号码有误");
		}
		for (Store.Account other : store.users.values()) {
			if (other != account && idNo.equalsIgnoreCase(other.idNo) && other.custStatus != UNVERIFIED) {
				return MainApi.code(rep, ID_TAKEN, "该身份证号已被其他商户认证");
			}
		}
		account.name = custName;
		account.idNo = idNo.toUpperCase();
		String handheld = MainApi.str(body, "cardHandheld");
		if (handheld != null && !handheld.isEmpty()) {
			account.custStatus = IN_REVIEW;
			return MainApi.code(rep, MainApi.OK, "资料已提交, 请等待人工审核");
		}
		account.custStatus = VERIFIED;
		return MainApi.code(rep, MainApi.OK, "实名认证成功");
	}

	/** GB 11643-1999: 17 digits, a real birth date and the MOD 11-2 check character */
	static boolean validIdNumber(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		try {
			java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
		} catch (Exception e) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
