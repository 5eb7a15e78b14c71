package com.mf.mpos.ktc;

import java.util.Map;

/**
 * The key-management and test functions of the reader's function channel (MoreFun). Each returns
 * the FunctionRes map: respCode ("000000" when the reader answered, "999999" and the error name in
 * respDesc when not) and, when the reply carried any, the named values in respData.
 */
public interface IApi {
	Map<String, Object> ktcCrossCertification(String data);

	Map<String, Object> ktcEncryptTransmitRandomNo(String cmd, String randomNo);

	Map<String, Object> ktcKeyVerification(String randomNo, String key, String mac);

	Map<String, Object> ktcLoadInitKey(String ksn, String ipek);

	Map<String, Object> ktcEncryptCardInfo(String transDate, String trackData);

	Map<String, Object> ktcCheckRenewKey(String currentDate);

	Map<String, Object> ktcCheckKeyIntegrity();

	Map<String, Object> ktcSave1kRawAppHash(String hashData);

	Map<String, Object> ktcRead1kRawAppHash();

	Map<String, Object> ktcMakeFileHash(String data);

	Map<String, Object> ktcGetPublicKeyVersion();

	Map<String, Object> ktcSave1kRawPublicKey(String publicKey);

	Map<String, Object> ktcRead1kRawPublicKey();

	Map<String, Object> ktcSave1kRawFutureKey(String futureKey);

	Map<String, Object> ktcRead1kRawFutureKey(int length);

	Map<String, Object> ktcSave1kRawKek(String kek);

	Map<String, Object> ktcRead1kRawKek();

	Map<String, Object> ktcSHA256Encrpyt(String data);

	Map<String, Object> ktcTest5();

	Map<String, Object> ktcTest6(String p1);

	Map<String, Object> ktcTest7(String p1, String p2);

	Map<String, Object> ktcTest8(String p1, String p2);

	Map<String, Object> ktcTest9(String p1, String p2);
}
