package com.lk.qf.pay.tool;

import java.text.ParseException;

/**
 * 身份证号码校验
 */
public class IDCard {

	/**
	 * @return 错误提示, 号码有效时为空串
	 */
	public String IDCardValidate(String idNumber) throws ParseException {
		if (idNumber == null || idNumber.length() != 18) {
			return "身份证号码长度应为18位";
		}
		if (!new com.elvetia.idcard_demo.util.IDCard().verify(idNumber)) {
			return "身份证号码无效";
		}
		return "";
	}
}
