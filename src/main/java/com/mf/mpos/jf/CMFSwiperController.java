/*
 * Drives a card reader through a callback-style swiper API: each public method issues device
 * commands, through Controler or raw MessageSend/MessageComm exchanges, and reports most outcomes
 * to the CMFSwiperStateChangedListener instead of returning them. The usual order is: construct,
 * which hooks plug and unplug events; connect; setAmount, which stores the amount and transaction
 * type; startCSwiper, which ends in onDecodeCompleted, onError, onTradeCancel or onTimeout; and
 * sendOnlineProcessResult for the online response. startCSwiper picks one of two read flows from
 * the cached device info in result. That cache and the amount fields are the state the methods
 * share, and nothing guards it with a lock.
 */
package com.mf.mpos.jf;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.Misc;

import java.util.ArrayList;
import java.util.List;

public class CMFSwiperController {
    /**
     * Receives every outcome of the swipe, KSN and online-response calls; the constructor sets it
     * and nothing in this class replaces it.
     */
    CMFSwiperStateChangedListener listener;
    Context cxt;
    /**
     * Set by setAmount and left at 0 until then; passed to ReadCard, OpenCardReader and StartEmv
     * as given.
     */
    long amount;
    String amountDescribe;
    String currencyCode;
    CommEnum.TRANSTYPE transactionType;
    /**
     * Cached device info, null until connectBluetoothDevice succeeds or startCSwiper reads it;
     * only its posVer is consulted here.
     */
    ReadPosInfoResult result;
    String TAG = "CMFSwiperController";

    public CMFSwiperController(Context context, CMFSwiperStateChangedListener cSwiperListener)
    {
        listener = cSwiperListener;
        cxt = context;

        // Forwards plug and unplug events from the device layer to this controller's listener,
        // logging the MAC address first.
        Controler.IControlerListener cl = new Controler.IControlerListener() {
            @Override
            public void device_Plugin(String strMacAddress) {
                Log.i(TAG, "listener device_Plugin " + strMacAddress);
                listener.onDevicePlugged();
            }

            @Override
            public void device_Plugout(String strMacAddress) {
                Log.i(TAG, "listener device_Plugout " + strMacAddress);
                listener.onDeviceUnplugged();
            }
        };
        // Controler.listener is a static field, so building a second controller replaces this hook
        // and only the latest instance receives plug events.
        Controler.listener = cl;
    }

    public void restartCSwiper() {
        Controler.ResetPos();
    }

    /**
     * 函数功能:停止刷卡
     */
    public void stopCSwiper() {
        Controler.CancelComm();
    }

    /**
     * 函数功能:获取KSN
     *
     * @return 返回KSN(为空表示失败)
     */
    public String getCSwiperKsn() {
        // Takes no payload; the reply carries the KSN parts read below.
        MessageSend msgsend = new MessageSend(32775);
        // The reply comes back as the return value, so the method waits for the whole exchange
        // before going on.
        MessageRecv msgret = MessageComm.blue_comm_prc(msgsend);

        CommEnum.COMMRET comret = msgret.getCommRet();
        String ksn = "";
        if (comret == CommEnum.COMMRET.NOERROR) {
            // The two reads advance through the reply in order and build a 36-character KSN from a
            // 20-character part and a 16-character part, the same length the swipe replies read in
            // one step.
            ksn += msgret.readString(20);
            ksn += msgret.readString(16);
            listener.onGetKsnCompleted(ksn);
        } else {
            // On a communication failure the method still returns, with "", so callers can test
            // for an empty result as well as waiting for the callback.
            listener.onError(1, comret.toDisplayName());
        }

        return ksn;
    }

    public void setAmount(String transAmount, String transName, String currencyType, CommEnum.TRANSTYPE trantype) {
        // Long.parseLong throws NumberFormatException for non-digit text such as "12.50"; "1250"
        // is stored as 1250.
        amount = Long.parseLong(transAmount);
        amountDescribe = transName;
        currencyCode = currencyType;
        transactionType = trantype;
    }

    public void startCSwiper(int ucCtrlmode, byte[] daTag9f02, byte[] daTag_sonic, int unTimeout) {
        Misc.traceHex(TAG,"startCSwiper",daTag9f02);
        // result is set by connectBluetoothDevice after a successful connect; when it is missing
        // the device info is read here. A firmware version
        // starting with "M60M-READER" takes the ReadCard flow, every other device takes the
        // step-by-step open/EMV flow.
        if (result == null || result.posVer == null)
            result = Controler.ReadPosInfo2();
        // A successful read above is kept in result, so later calls skip it; a failed read leaves
        // result null or without posVer, and the shoushua flow is chosen.
        if (result == null || result.posVer == null || !result.posVer.startsWith("M60M-READER"))
            startCSwiper_shoushua(ucCtrlmode, daTag9f02, daTag_sonic, unTimeout);
        else
            startCSwiper_mpos(ucCtrlmode, daTag9f02, daTag_sonic, unTimeout);
    }

    /**
     * Builds the tag list that ReadCard returns in icData. Its contents differ from the list built
     * in startCSwiper_shoushua, so a change to one does not carry over to the other.
     */
    private List<byte[]> gettags() {
        List<byte[]> tags = new ArrayList<>();
        tags.add(EmvTagDef.EMV_TAG_9F06_TM_AID);
        tags.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
        tags.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
        tags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
        tags.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
        tags.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
        tags.add(EmvTagDef.EMV_TAG_95_TM_TVR);
        tags.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
        tags.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);
        tags.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
        tags.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
        tags.add(EmvTagDef.EMV_TAG_82_IC_AIP);
        tags.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
        tags.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);
        tags.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
        tags.add(EmvTagDef.EMV_TAG_9F74_IC_EC_IAC);
        tags.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);
        tags.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);
        tags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
        tags.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);
        tags.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
        tags.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
        tags.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
        tags.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
        tags.add(EmvTagDef.EMV_TAG_5A_IC_PAN);
        tags.add(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA);
        tags.add(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE);
        tags.add(EmvTagDef.EMV_TAG_9F21_TM_TRANSTIME);
        tags.add(EmvTagDef.EMV_TAG_9F40_TM_CAP_AD);
        tags.add(EmvTagDef.EMV_TAG_9B_TM_TSI);
        tags.add(EmvTagDef.EMV_TAG_9F12_IC_APNAME);
        tags.add(EmvTagDef.EMV_TAG_50_IC_APPLABEL);
        tags.add(EmvTagDef.EMV_TAG_9F39_TM_POSENTMODE);
        return tags;
    }

    /**
     * A single Controler.ReadCard call covers card detection, reading and PIN entry; progress
     * comes back only through the step listener.
     */
    public void startCSwiper_mpos(int ucCtrlmode, byte[] daTag9f02, byte[] daTag_sonic, int unTimeout) {
        //交易检测
        ReadCardParam p = new ReadCardParam();
        p.setAmount(amount);
        p.setTransName(amountDescribe);
        p.setTransType(transactionType);
        p.setPinInput(true);
        p.setOnSteplistener(new ReadCardParam.onStepListener() {
            @Override
            public void onStep(byte i) {
                // Step 1 maps to onWaitingForCardSwipe and step 2 to onDetectIcc; every other step
                // code is ignored.
                switch (i) {
                    case 1:
                        listener.onWaitingForCardSwipe();
                        break;
                    case 2:
                        listener.onDetectIcc();
                        break;
                    default:
                        break;
                }
            }
        });
        p.setTags(gettags());
        // The bytes are turned into a String with the platform default charset; getLsh later
        // appends this value to the pinblock.
        p.setLsh(new String(daTag9f02));

        ReadCardResult brc = Controler.ReadCard(p);

        if (brc.isSucc()) {
            String format = "0";
            String ksn = brc.ksn;
            String track2 = brc.track2;
            int track1 = 0;
            int track2len = brc.track2Len;
            // Any track-2 data is reported as length 24 and none as 0; the length the device
            // returned is not passed on.
            if (track2len > 0)
                track2len = 24;
            else
                track2len = 0;

            int track3len = brc.track3Len;
            // Derived from the track2 string length: for 88 characters, (88 - 48) / 2 = 20, and a
            // track2 shorter than 48 characters gives a negative value.
            if (track3len > 0)
                track3len = (track2.length() - 48) / 2;
            String randomkey = brc.randomdata;
            String cardnumber = brc.pan;
            String expirydate = brc.expData;
            String cardholdername = "";

            String cardType = "0";
            // Device card types 1, 2 and 3 map to "0", "1" and "3"; any other value keeps "0", and
            // a fallback read overrides all of these with "2".
            switch (brc.cardType) {
                case 1:
                    cardType = "0";
                    break;
                case 2:
                    cardType = "1";
                    break;
                case 3:
                    cardType = "3";
                    break;
                default:
                    break;
            }
            if (brc.fallback) {
                cardType = "2";
            }
            String countrycode = brc.serviceCode;
            String cid = new String(daTag_sonic);
            // The MAC input is the track2, random-key, KSN and hex-rendered daTag_sonic strings
            // joined in this order, so changing the order changes the MAC.
            String maindata = track2 + randomkey + ksn + Misc.hex2asc(daTag_sonic);
            byte[] maindatahex = Misc.asc2hex(maindata, maindata.length(), 0);
            CalMacResult macresult = Controler.CalMac(CommEnum.MACALG.ENCRYPTION_MAC_X99, maindatahex, maindatahex.length);
            // A MAC failure ends the flow with onError only; onDecodeCompleted is not called for
            // this card.
            if (macresult.commResult != CommEnum.COMMRET.NOERROR) {
                listener.onError(1, macresult.commResult.toDisplayName());
                return;
            }
            String pinkeymac = "";
            // pinkeymac is the MAC value followed by the MAC random, each decoded from bytes with
            // the default charset.
            pinkeymac = new String(macresult.macvalue) + new String(macresult.macrandom);
            String iccdata = brc.icData;
            boolean isIcCard = false;
            // Every card type other than 1 counts as IC, which includes fallback reads and
            // unmapped types.
            if (brc.cardType != 1) {
                isIcCard = true;
            }
            String pinblock = "";
            // Built first and then replaced on the next line when the device gave no PIN block, so
            // a null pinblock never produces the text "null" in the result.
            pinblock = brc.pinblock + randomkey + "FF" + p.getLsh();
            if ((brc.pinblock == null) || (brc.pinblock.length() == 0))
                pinblock = "FFFFFFFFFFFFFFFFFFFFFFFF";
            String pansn = brc.pansn;
            listener.onDecodeCompleted(format, ksn, track2, track1, track2len, track3len, randomkey, cardnumber,
                    expirydate, cardholdername, cardType, pinkeymac, iccdata, isIcCard, pinblock, pansn);
        } else {
            // Covers any unsuccessful ReadCard, including cancel and timeout, all reported as
            // error 1.
            listener.onError(1, brc.commResult.toDisplayName());
        }

    }

    void startCSwiper_shoushua(int ucCtrlmode, byte[] daTag9f02, byte[] daTag_sonic, int unTimeout) {
        // Fired before the reader opens, so the prompt shows while OpenCardReader waits up to
        // unTimeout.
        listener.onWaitingForCardSwipe(); //显示等待刷卡
        OpenCardReaderResult ret = Controler.OpenCardReader(" ", amount, unTimeout, CommEnum.OPENCARDTYPE.COMBINED, "");
        if (!ret.commResult.equals(CommEnum.COMMRET.NOERROR)) {
            listener.onError(1, ret.commResult.toDisplayName());
            return;
        }
        // The branches below test the detected card kind; only the magnetic and IC branches talk
        // to the device again.
        if (ret.cardType.equals(CommEnum.SWIPECARDTYPE.MAGCARD)) {
            MessageSend msgsend = new MessageSend(32773);
            // daTag9f02 goes in with Add and daTag_sonic with AddLL; the reply is read with
            // matching fixed and LL reads.
            msgsend.Add(daTag9f02);
            msgsend.AddLL(daTag_sonic);
            MessageRecv msgret = MessageComm.blue_comm_prc(msgsend);
            CommEnum.COMMRET comret = msgret.getCommRet();
            if (comret == CommEnum.COMMRET.NOERROR) {
                // The first reply byte is a status; 0 means card data follows, and any other value
                // becomes error 2 with nothing more read.
                byte result = msgret.readByte();
                if (result == 0) {
                    String format = "0";
                    // The fields must be read in exactly this order, because each read moves the
                    // cursor: KSN, track2, three length bytes, random key, PAN, expiry, country
                    // code and cid. Reordering them shifts every later field.
                    String ksn = msgret.readString(36);
                    String track2 = Misc.hex2asc(msgret.readLLByte());
                    int track1 = msgret.readByte();
                    int track2len = msgret.readByte();
                    if (track2len > 0)
                        track2len = 24;
                    else
                        track2len = 0;

                    int track3len = msgret.readByte();
                    if (track3len > 0)
                        track3len = (track2.length() - 48) / 2;
                    String randomkey = Misc.hex2asc(msgret.readBytes(4));
                    String cardnumber = Misc.removef(msgret.readLLString(true));
                    String expirydate = Misc.hex2asc(msgret.readBytes(2));
                    String cardholdername = "";
                    String cardType = "0";
                    String countrycode = msgret.readString(3);
                    String cid = Misc.hex2asc(msgret.readBytes(8));

                    String iccdata = null;
                    boolean isIcCard = false;
                    String pinblock = null;
                    String pansn = null;

                    // The magnetic path passes cid in the slot the mpos flow fills with pinkeymac,
                    // with null iccdata, pinblock and pansn.
                    listener.onDecodeCompleted(format, ksn, track2, track1, track2len, track3len, randomkey, cardnumber,
                            expirydate, cardholdername, cardType, cid, iccdata, isIcCard, pinblock, pansn);
                } else {
                    listener.onError(2, "读卡失败");
                }
            } else {
                listener.onError(1, comret.toDisplayName());
            }
        } else if (ret.cardType.equals(CommEnum.SWIPECARDTYPE.ICCARD)) {
            // Both prompts fire before StartEmv, so the UI shows decoding while the EMV steps run.
            listener.onDetectIcc();  //显示检测到卡
            listener.onDecodingStart();  //显示解码中...

            // Runs full EMV with no other amount and e-cash disallowed, forcing the online path.
            StartEmvResult ret2 = Controler.StartEmv(amount, 0L, transactionType, CommEnum.ECASHPERMIT.FORBIT, CommEnum.EMVEXECTYPE.FULL, CommEnum.FORCEONLINE.YES);
            if (!ret2.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                listener.onError(1, ret2.commResult.toDisplayName());
            } else {
                // Only REJECT and FAIL stop here, as error 3 with the enum name; every other
                // result goes on to read the card data.
                if (ret2.execResult.equals(CommEnum.STARTEMVRESULT.REJECT)||ret2.execResult.equals(CommEnum.STARTEMVRESULT.FAIL)) {
                    listener.onError(3, ret2.execResult.name());
                } else {
                    List<byte[]> datatag = new ArrayList<byte[]>();
                    datatag.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
                    datatag.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
                    datatag.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
                    datatag.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
                    datatag.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
                    datatag.add(EmvTagDef.EMV_TAG_95_TM_TVR);
                    datatag.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
                    datatag.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);
                    datatag.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
                    datatag.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
                    datatag.add(EmvTagDef.EMV_TAG_82_IC_AIP);
                    datatag.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
                    datatag.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);
                    datatag.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
                    datatag.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);
                    datatag.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);
                    datatag.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);

                    datatag.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
                    datatag.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
                    datatag.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);

                    datatag.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
                    datatag.add(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA);

                    datatag.add(EmvTagDef.EMV_TAG_4F_IC_AID);
                    datatag.add(EmvTagDef.EMV_TAG_9F21_TM_TRANSTIME);
                    datatag.add(EmvTagDef.EMV_TAG_9F39_TM_POSENTMODE);
                    datatag.add(EmvTagDef.EMV_TAG_9B_TM_TSI);
                    datatag.add(EmvTagDef.EMV_TAG_9F12_IC_APNAME);
                    datatag.add(EmvTagDef.EMV_TAG_50_IC_APPLABEL);

                    datatag.add(EmvTagDef.EMV_TAG_5A_IC_PAN);
                    datatag.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
                    datatag.add(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE);
                    datatag.add(EmvTagDef.EMV_TAG_9F40_TM_CAP_AD);

                    // The tags go out as one contiguous byte array: the first loop sums the sizes
                    // and the second copies each tag at the next offset, so arrays of lengths 2, 2
                    // and 1 fill 5 bytes at offsets 0, 2 and 4.
                    int taglength = 0;
                    for (byte[] b1 : datatag) {
                        taglength += b1.length;
                    }
                    byte[] tags = new byte[taglength];
                    int of = 0;
                    for (byte[] b1 : datatag) {
                        System.arraycopy(b1, 0, tags, of, b1.length);
                        of += b1.length;
                    }
                    MessageSend msgsend = new MessageSend(32774);
                    msgsend.Add(daTag9f02);
                    msgsend.AddLL(daTag_sonic);
                    msgsend.AddLL(tags);

                    MessageRecv msgret = MessageComm.blue_comm_prc(msgsend);
                    CommEnum.COMMRET comret = msgret.getCommRet();
                    // The IC reply has no leading status byte; it repeats the magnetic layout and
                    // then adds pansn and the ICC data at the end.
                    if (comret == CommEnum.COMMRET.NOERROR) {

                        String format = "0";
                        String ksn = msgret.readString(36);
                        String track2 = Misc.hex2asc(msgret.readLLByte());
                        int track1 = msgret.readByte();
                        int track2len = msgret.readByte();
                        if (track2len > 0)
                            track2len = 24;
                        else
                            track2len = 0;

                        int track3len = msgret.readByte();
                        if (track3len > 0)
                            track3len = (track2.length() - 48) / 2;
                        String randomkey = Misc.hex2asc(msgret.readBytes(4));
                        String cardnumber = Misc.removef(msgret.readLLString(true));
                        String expirydate = Misc.hex2asc(msgret.readBytes(2));
                        String cardholdername = "";
                        // This path always reports card type "1" and isIcCard true, with no PIN
                        // block.
                        String cardType = "1";

                        String countrycode = msgret.readString(3);
                        String cid = Misc.hex2asc(msgret.readBytes(8));
                        //icc
                        String pansn = Misc.hex2asc(msgret.readLLByte());

                        String iccdata = Misc.hex2asc(msgret.readLLByte());
                        boolean isIcCard = true;
                        String pinblock = null;
                        listener.onDecodeCompleted(format, ksn, track2, track1, track2len, track3len, randomkey, cardnumber,
                                expirydate, cardholdername, cardType, cid, iccdata, isIcCard, pinblock, pansn);
                    } else {
                        listener.onError(1, comret.toDisplayName());
                    }
                }
            }
            // Reached after every IC outcome, whether StartEmv failed, was rejected or read the
            // data, so each started EMV session is ended here.
            Controler.EndEmv();
        } else if (ret.cardType.equals(CommEnum.SWIPECARDTYPE.USERCACEL)) {
            listener.onTradeCancel(); //显示取消交易
        } else if (ret.cardType.equals(CommEnum.SWIPECARDTYPE.TIMEOVER)) {
            listener.onTimeout();
        } else {
            listener.onError(4, ret.cardType.toDisplayName());  //显示错误
        }
    }

    /**
     * 检测刷卡器是否已连接
     *
     * @return true-代表刷卡器是接通的 false-代表刷卡器已经断开
     */
    public boolean isDevicePresent() {
        return Controler.posConnected();
    }

    /**
     * 函数功能:发送联机的交易结果给刷卡器
     *
     * @param strOnlineRespData 联机结果数据(十六进制字符串)
     */
    public void sendOnlineProcessResult(String strOnlineRespData) {
        // The argument must be hex text; Misc.asc2hex converts it and the whole result is sent
        // with its length.
        byte[] hexstrOnlineRespData = Misc.asc2hex(strOnlineRespData, strOnlineRespData.length(), 0);
        EmvDealOnlineRspResult ret = Controler.EmvDealOnlineRsp(true, hexstrOnlineRespData, hexstrOnlineRespData.length);
        if (ret.commResult.equals(CommEnum.COMMRET.NOERROR)) {
            // On SUCC only onICResponse(0) fires; any other result gives onICResponse(1) and then
            // error 5, while a communication failure gives error 1 and no onICResponse.
            if (ret.authResult.equals(CommEnum.EMVDEALONLINERSP.SUCC)) {
                listener.onICResponse(0, null, null);
            } else {
                listener.onICResponse(1, null, null);
                listener.onError(5, ret.authResult.name());
            }
        } else {
            listener.onError(1, ret.commResult.toDisplayName());
        }
    }

    public boolean connectBluetoothDevice(int iTimeOut, String sMacAddressSW) {
        // Connection success is judged by polling posConnected after connectPos, not by a value
        // from connectPos itself.
        Controler.connectPos(sMacAddressSW);
        boolean bret = Controler.posConnected();
        if (bret) {
            // Caching the device info here lets startCSwiper choose its flow without a second
            // read.
            result = Controler.ReadPosInfo2();
        }

        return bret;
    }

    public void disconnectBT() {
        // The cached result is kept, so startCSwiper goes on using it after a disconnect until a
        // later connectBluetoothDevice succeeds.
        Controler.disconnectPos();
    }

    public void printData(String pt) {
    }

    /**
     * 连接刷卡器
     *
     * @return true 连接成功 false 连接失败
     */
    public boolean connectCSwiper() {
        // Unlike connectBluetoothDevice, this does not refresh result, so startCSwiper reads
        // device info itself when none is cached.
        Controler.connectPos("");
        return Controler.posConnected();
    }

    public void releaseCSwiper() {
        // Same device call as disconnectBT, so it also leaves the cached device info in place.
        Controler.disconnectPos();
        return;
    }
}
