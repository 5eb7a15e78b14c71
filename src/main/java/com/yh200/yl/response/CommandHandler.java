/*
 * Turns device response frames into listener callbacks. Each handle method checks the frame with
 * HexCodec.isValid, a minimum length of 7, its command byte at index 3 and the value 5 at index 4.
 * It then copies the body between the five header bytes and the two trailing bytes and reads
 * tagged fields from it with HexCodec.getField. It reports either a result object or an error code
 * and message to a listener taken from the shared static CallbackRegistry. setCallbacks must run
 * before any handler, because every handler that reaches a callback dereferences that registry.
 */
package com.yh200.yl.response;

import com.lk.qf.pay.standard.CardInfo;
import com.lk.qf.pay.standard.MPosInfo;
import com.yh200.yl.YHEnum.YHCOnstantEnum;
import com.yh200.yl.comm.CallbackRegistry;
import com.yh200.yl.util.HexCodec;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;

import javax.crypto.Cipher;

public class CommandHandler {
    /**
     * Listener registry shared by all handlers; it stays null until setCallbacks is called, so a
     * handler that reaches a callback earlier throws NullPointerException.
     */
    private static  CallbackRegistry callbacks;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile CommandHandler instance = null;

    static {
        CommandHandler.class.getCanonicalName();
    }

    private CommandHandler() {
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static CommandHandler getInstance() {
        if (instance == null) {
            synchronized (CommandHandler.class) {
                if (instance == null) {
                    instance = new CommandHandler();
                }
            }
        }
        return instance;
    }

    // The first hex byte holds the length of the text that follows it.
    private static synchronized String decodeText(String str) {
        if (!"".equals(str) && str != null && str.length() >= 2) {
            byte[] hex2byte = HexCodec.toBytes(str.substring(0, 2));
            // Example: "03ABCDEF" has a first byte of 3, so index = min(3 + 2, 8) = 5 and the
            // result is "ABC". The & 255 reads the byte as unsigned, and the cap at str.length()
            // stops a length larger than the remaining text from overrunning. Null, empty and
            // one-character input come back unchanged.
            int index = Math.min((hex2byte[0] & 255) + 2, str.length());
            return str.substring(2, index);
        } else {
            return str;
        }
    }

    /**
     * Replaces the registry for all handlers at once; call it before any frame is handled.
     */
    public static void setCallbacks(CallbackRegistry callbacks) {
        CommandHandler.callbacks = callbacks;
    }

    public static void handleMPosInfo(byte[] buf) {
        // The validity and length checks come before buf[3] and buf[4] are read, so a short frame
        // is never indexed past its end.
        if (HexCodec.isValid(buf) && buf.length >= 7 && buf[3] == YHCOnstantEnum.MPOS_INFO.getValue()) {
            if (buf[4] == 5) {
                // The body spans buf[5] to buf[length - 3]. A 20-byte frame yields a 13-byte body,
                // and a 7-byte frame yields an empty one.
                byte[] body = new byte[buf.length - 7];
                System.arraycopy(buf, 5, body, 0, body.length);
                // Tags 1 to 4 fill the four MPosInfo properties and are passed on unchecked.
                String productModel = HexCodec.getField(body, (byte) 1, 0);
                String softVer = HexCodec.getField(body, (byte) 2, 0);
                String hardSN = HexCodec.getField(body, (byte) 3, 0);
                String clientSN = HexCodec.getField(body, (byte) 4, 0);
                MPosInfo mPosInfo = new MPosInfo();
                mPosInfo.setProductModel(productModel);
                mPosInfo.setSoftVer(softVer);
                mPosInfo.setHardSN(hardSN);
                mPosInfo.setClientSN(clientSN);
                callbacks.getMPosInfoListener().onSuccess(mPosInfo);
            }
        }
    }

    public static void handleLoadMainKey(byte[] buf) {
        if (HexCodec.isValid(buf) && buf.length >= 7 && buf[3] == YHCOnstantEnum.LOAD_MAIN_KEY.getValue()) {
            if (buf[4] == 5) {
                byte[] body = new byte[buf.length - 7];
                System.arraycopy(buf, 5, body, 0, body.length);
                // Integer.parseInt throws NumberFormatException if the status field is null or not
                // a decimal number, and the method then ends with no callback.
                int result = Integer.parseInt(HexCodec.getField(body, (byte) 1, 2));
                // 0 is success. Status 1 gets the verification message and any other value gets
                // the generic one, both under code 2002.
                if (result == 0) {
                    callbacks.getMainKeyListener().onSuccess();
                } else {
                    String msg = "未知错误";
                    if (result == 1) {
                        msg = "验证错误";
                    }

                    callbacks.getMainKeyListener().onError(2002, msg);
                }
            }
        }
    }

    public static void handleLoadWorkKey(byte[] buf) {
        if (HexCodec.isValid(buf) && buf.length >= 7 && buf[3] == YHCOnstantEnum.LOAD_WORK_KEY.getValue()) {
            if (buf[4] == 5) {
                byte[] body = new byte[buf.length - 7];
                System.arraycopy(buf, 5, body, 0, body.length);
                // Field 1 selects which of four work-key listeners to notify, and field 2 is its
                // status, where 0 means success.
                int keyType = Integer.parseInt(HexCodec.getField(body, (byte) 1, 2));
                int status = Integer.parseInt(HexCodec.getField(body, (byte) 2, 2));
                // Key types 0, 1 and 2 report failure with code 2003 and a key-specific message,
                // and type 3 reports it with code 2011. Any other key type notifies no listener.
                switch (keyType) {
                    case 0:
                        if (status == 0) {
                            callbacks.getWorkKeyListener().onSuccess();
                        } else {
                            callbacks.getWorkKeyListener().onError(2003, "PINK错误");
                        }
                        break;
                    case 1:
                        if (status == 0) {
                            callbacks.getWorkKeyListener2().onSuccess();
                        } else {
                            callbacks.getWorkKeyListener2().onError(2003, "MACK错误");
                        }
                        break;
                    case 2:
                        if (status == 0) {
                            callbacks.getWorkKeyListener3().onSuccess();
                        } else {
                            callbacks.getWorkKeyListener3().onError(2003, "TDK错误");
                        }
                        break;
                    case 3:
                        if (status == 0) {
                            callbacks.getAWorkKeyListener().onSuccess();
                        } else {
                            callbacks.getAWorkKeyListener().onError(2011, "校验失败");
                        }
                }
            }
        }
    }

    public static void handleCardInfo(byte[] buf) {
        // Unlike the other handlers, this one copies the body before checking the command byte, so
        // both branches below share it.
        if (HexCodec.isValid(buf) && buf.length >= 7) {
            byte[] body = new byte[buf.length - 7];
            System.arraycopy(buf, 5, body, 0, body.length);
            // Only the CARD_INFO command and command 9 are acted on. Any other command byte routed
            // here is ignored.
            if (buf[3] == YHCOnstantEnum.CARD_INFO.getValue()) {
                if (buf[4] == 5) {
                    int result = Integer.parseInt(HexCodec.getField(body, (byte) 1, 2));
                    if (result == 0) {
                        callbacks.getCardInfoListener().onError(2005, "错误指令!");
                    }
                }
            } else if (buf[3] == 9) {
                if (buf[4] == 5) {
                    int i = Integer.parseInt(HexCodec.getField(body, (byte) 1, 2));
                    // Status 0 means card data follows. Otherwise field 2 carries the message sent
                    // to onError with code 2005.
                    if (i == 0) {
                        // Tags read: 3 card type, 4 encryption flag, 5 track block, 6 cardNo, 7
                        // cardExp, 8 panSerial, 9 icData.
                        int cardType = Integer.parseInt(HexCodec.getField(body, (byte) 3, 2));
                        int isEncrypt = Integer.parseInt(HexCodec.getField(body, (byte) 4, 2));
                        String cardNo = HexCodec.getField(body, (byte) 6, 0);
                        String cardExp = HexCodec.getField(body, (byte) 7, 0);
                        String panSerial = HexCodec.getField(body, (byte) 8, 0);
                        String icData = HexCodec.getField(body, (byte) 9, 1);
                        String field = HexCodec.getField(body, (byte) 5, 1);
                        String track2 = null;
                        String track3 = null;
                        // With flag 1 the track block is RSA ciphertext and is decrypted with the
                        // private key from the registry. Any other flag means the block holds the
                        // tagged tracks as they are.
                        if (isEncrypt == 1) {
                            try {
                                byte[] encrypted = HexCodec.toBytes(field);
                                PrivateKey privateKey = callbacks.getRsaKeys().getPrivateKey();
                                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                                // Mode 2 is Cipher.DECRYPT_MODE.
                                cipher.init(2, privateKey);
                                byte[] decrypted;
                                // Ciphertext of at most one 128-byte block is decrypted in a
                                // single call.
                                if (encrypted.length <= 128) {
                                    decrypted = cipher.doFinal(encrypted);
                                } else {
                                    // Decrypt in 128-byte RSA blocks.
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                                    int bufferLength = encrypted.length;
                                    int blockIndex = 0;
                                    // offSet = blockIndex << 7, which is blockIndex * 128.
                                    // Example: 300 bytes are decrypted as 0–127, then 128–255,
                                    // then a final 44-byte slice at 256, and the plaintexts are
                                    // joined in that order.
                                    for (int offSet = 0; bufferLength - offSet > 0; offSet = blockIndex << 7) {
                                        byte[] buffer;
                                        if (bufferLength - offSet > 128) {
                                            buffer = cipher.doFinal(encrypted, offSet, 128);
                                        } else {
                                            buffer = cipher.doFinal(encrypted, offSet, bufferLength - offSet);
                                        }

                                        out.write(buffer, 0, buffer.length);
                                        ++blockIndex;
                                    }

                                    decrypted = out.toByteArray();
                                    out.close();
                                }

                                decodeText(HexCodec.getField(decrypted, (byte) 1, 1));
                                // Tags 2 and 3 of the decrypted block give track2 and track3, and
                                // decodeText strips each one's leading length byte.
                                track2 = decodeText(HexCodec.getField(decrypted, (byte) 2, 1));
                                track3 = decodeText(HexCodec.getField(decrypted, (byte) 3, 1));

                            } catch (Exception e) {
                                // A failure in hex decoding, key lookup or decryption reports code
                                // 2005 and returns before any onSuccess.
                                e.printStackTrace();
                                callbacks.getCardInfoListener().onError(2005, "解密失败!");
                                return;
                            }
                        } else {
                            // Same tag reads as the decrypted path, taken directly from the track
                            // block's bytes.
                            decodeText(HexCodec.getField(HexCodec.toBytes(field), (byte) 1, 1));
                            track2 = decodeText(HexCodec.getField(HexCodec.toBytes(field), (byte) 2, 1));
                            track3 = decodeText(HexCodec.getField(HexCodec.toBytes(field), (byte) 3, 1));
                        }

                        CardInfo cInfo = new CardInfo();
                        cInfo.setCardExp(cardExp);
                        cInfo.setCardNo(cardNo);
                        cInfo.setIcData(icData);
                        cInfo.setPanSerial(panSerial);
                        cInfo.setTrack2(track2);
                        cInfo.setTrack3(track3);
                        // Device card type 1 maps to 0, 2 maps to 1, and every other value maps to
                        // 2 in CardInfo.
                        if (cardType == 1) {
                            cInfo.setCardType(0);
                        } else if (cardType == 2) {
                            cInfo.setCardType(1);
                        } else {
                            cInfo.setCardType(2);
                        }

                        callbacks.getCardInfoListener().onSuccess(cInfo);
                    } else {
                        String msg = HexCodec.getField(body, (byte) 2, 0);
                        callbacks.getCardInfoListener().onError(2005, msg);
                    }
                }
            }
        }
    }

    public static void handlePinbLock(byte[] buf) {
        if (HexCodec.isValid(buf) && buf.length >= 7) {
            if (buf[3] == YHCOnstantEnum.PINB_LOCK.getValue()) {
                if (buf[4] == 5) {
                    byte[] body = new byte[buf.length - 7];
                    System.arraycopy(buf, 5, body, 0, body.length);
                    // Status 0 passes field 3 to onSuccess. Otherwise field 2 is the error message
                    // under code 2006.
                    int ret = Integer.parseInt(HexCodec.getField(body, (byte) 1, 2));
                    if (ret == 0) {
                        String pinb = HexCodec.getField(body, (byte) 3, 1);
                        callbacks.getPinblockListener().onSuccess(pinb);
                    } else {
                        String msg = HexCodec.getField(body, (byte) 2, 0);
                        callbacks.getPinblockListener().onError(2006, msg);
                    }
                }
            }
        }
    }

    public static void handleDes3Encrypt(byte[] buf) {
        if (HexCodec.isValid(buf) && buf.length >= 7 && buf[3] == YHCOnstantEnum.DES3_ENCRYPT.getValue()) {
            if (buf[4] == 5) {
                byte[] body = new byte[buf.length - 7];
                System.arraycopy(buf, 5, body, 0, body.length);
                // Status 0 passes field 2 as the result. Any other status reports code 2007 with a
                // fixed message.
                int ret = Integer.parseInt(HexCodec.getField(body, (byte) 1, 2));
                if (ret == 0) {
                    String des3Data = HexCodec.getField(body, (byte) 2, 1);
                    callbacks.getDes3EncryptListener().onSuccess(des3Data);
                } else {
                    callbacks.getDes3EncryptListener().onError(2007, "加密失败!");
                }
            }
        }
    }

    public static void handleCancelTrade(byte[] buf) {
        if (HexCodec.isValid(buf) && buf.length >= 7 && buf[3] == YHCOnstantEnum.CANCEL_TRADE.getValue()) {
            if (buf[4] == 5) {
                byte[] body = new byte[buf.length - 7];
                System.arraycopy(buf, 5, body, 0, body.length);
                // Success depends on the fourth body byte being 1 rather than on a tagged field. A
                // body of three bytes or fewer counts as failure with code 2008, and the length
                // check keeps body[3] in range.
                if (body.length > 3 && body[3] == 1) {
                    callbacks.getCancelOperateListener().onSuccess();
                } else {
                    callbacks.getCancelOperateListener().onError(2008, "取消错误!");
                }
            }
        }
    }

    public static void handleBatteryStatus(byte[] buf) {
        if (HexCodec.isValid(buf) && buf.length >= 7 && buf[3] == YHCOnstantEnum.CURRENT_BATTERY_STATUS.getValue()) {
            if (buf[4] == 5) {
                byte[] body = new byte[buf.length - 7];
                System.arraycopy(buf, 5, body, 0, body.length);
                String result = HexCodec.getField(body, (byte) 1, 0);
                // Defaults to 0 when field 1 is null. A present but non-numeric value makes
                // parseInt throw, and no callback runs.
                int electricity = 0;
                if (result != null) {
                    electricity = Integer.parseInt(result);
                }

                callbacks.getMPosElectricityListener().onSuccess(electricity);
            }
        }
    }

    public static void handleDateTime(byte[] buf) {
        if (HexCodec.isValid(buf) && buf.length >= 7 && buf[3] == YHCOnstantEnum.DATE_TIME.getValue()) {
            if (buf[4] == 5) {
                byte[] body = new byte[buf.length - 7];
                System.arraycopy(buf, 5, body, 0, body.length);
                // Field 1 is forwarded as-is, without parsing.
                String dateTime = HexCodec.getField(body, (byte) 1, 0);
                callbacks.getMPosDateTimeListener().onSuccess(dateTime);
            }
        }
    }
}
