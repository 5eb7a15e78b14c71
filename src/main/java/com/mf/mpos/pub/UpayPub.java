package com.mf.mpos.pub;

/**
 * UnionPay (PBOC) conventions shared by the command layer.
 */
public class UpayPub {

	/**
	 * The EMV transaction type (tag 9C) the card sees for a transaction: 0x00 goods and services,
	 * 0x03 pre-authorisation, 0x20 refunds and voids, 0x31 balance enquiry, 0x60 / 0x62 / 0x63
	 * electronic-cash loads (designated account, non-designated account, cash) and 0x17 a cash
	 * load void.
	 */
	public static byte get_emv_trans_type(CommEnum.TRANSTYPE type) {
		switch (type) {
		case FUNC_BALANCE:
		case FUNC_PHONE_BALANCE:
		case FUNC_EC_BALANCE:
		case FUNC_ALLIANCE_BALANCE:
			return 0x31;

		case FUNC_PREAUTH:
		case FUNC_ADDTO_PREAUTH:
		case FUNC_PHONE_PREAUTH:
		case FUNC_ORDER_PREAUTH:
			return 0x03;

		case FUNC_REFUND:
		case FUNC_EMV_REFUND:
		case FUNC_EC_REFUND:
		case FUNC_ALLIANCE_REFUND:
		case FUNC_REFUND_PHONE_SALE:
		case FUNC_ORDER_REFUND:
		case FUNC_VOID_SALE:
		case FUNC_VOID_AUTHSALE:
		case FUNC_VOID_AUTHSETTLE:
		case FUNC_VOID_PREAUTH:
		case FUNC_VOID_REFUND:
		case FUNC_VOID_INSTALMENT:
		case FUNC_VOID_BONUS_IIS_SALE:
		case FUNC_VOID_BONUS_ALLIANCE:
		case FUNC_VOID_APPOINTMENT_SALE:
		case FUNC_VOID_PHONE_SALE:
		case FUNC_VOID_PHONE_PREAUTH:
		case FUNC_VOID_PHONE_AUTHSALE:
		case FUNC_VOID_ORDER_SALE:
		case FUNC_VOID_ORDER_PREAUTH:
		case FUNC_VOID_ORDER_AUTHSALE:
			return 0x20;

		case FUNC_EP_LOAD:
		case FUNC_EC_LOAD:
		case FUNC_MAG_LOAD_ACCOUNT:
			return 0x60;

		case FUNC_NOT_BIND_EP_LOAD:
		case FUNC_EC_NOT_BIND_IN:
			return 0x62;

		case FUNC_CASH_EP_LOAD:
		case FUNC_EC_LOAD_CASH:
		case FUNC_MAG_LOAD_CASH:
			return 0x63;

		case FUNC_EC_VOID_LOAD_CASH:
			return 0x17;

		default:
			return 0x00;
		}
	}
}
