/*
 * Adapts the Controler Bluetooth reader driver to the YLMPOS interface. Each implemented method
 * makes a blocking Controler call on the caller's thread and then reports through the listener it
 * was given. Failures use code 1 for user cancellation, 1001 for a failed connection and 2xxx
 * codes for other device errors. Info, key, card and PIN calls go over the link that connectMPos
 * opens.
 */
package com.mf.mpos.sxyl;

import android.content.Context;

import com.lk.qf.pay.callback.CancelOperateListener;
import com.lk.qf.pay.callback.ConnectListener;
import com.lk.qf.pay.callback.Des3EncryptListener;
import com.lk.qf.pay.callback.DisconnectMPosListener;
import com.lk.qf.pay.callback.GetCardInfoListener;
import com.lk.qf.pay.callback.GetMPosDateTimeListener;
import com.lk.qf.pay.callback.GetMPosElectricityListener;
import com.lk.qf.pay.callback.GetMPosInfoListener;
import com.lk.qf.pay.callback.GetPinblockListener;
import com.lk.qf.pay.callback.LoadAWorkKeyListener;
import com.lk.qf.pay.callback.LoadAidListener;
import com.lk.qf.pay.callback.LoadCapkListener;
import com.lk.qf.pay.callback.LoadMainKeyListener;
import com.lk.qf.pay.callback.LoadWorkKeyListener;
import com.lk.qf.pay.callback.MPosStatusListener;
import com.lk.qf.pay.mpos.YLMPOS;
import com.lk.qf.pay.standard.CardInfo;
import com.lk.qf.pay.standard.MPosInfo;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yj.ApiExecutorService;

public class MFPos implements YLMPOS {
    public static MFPos instance = null;
    ApiExecutorService apiExecutor;
    Context ctx;

    /**
     * Lazily creates one shared instance; the context from the first call is the one kept.
     */
    public static MFPos sharedInstance(Context context) {
        if (instance == null)
            instance = new MFPos(context);

        return instance;
    }

    public MFPos(Context context) {
        // The application context is kept, so the shared instance holds no reference to the
        // caller's activity.
        this.ctx = context.getApplicationContext();
        Controler.Init(ctx, CommEnum.CONNECTMODE.BLUETOOTH, 20);
    }

    public void setMPosStatusL(MPosStatusListener mPosStatusListener) {

    }

    /**
     * Returns 0 when connected and 1 otherwise.
     */
    public int getMPosStatus() {
        return Controler.posConnected() ? 0:1;
    }

    @Override
    public boolean isConnected() {
        return Controler.posConnected();
    }

    @Override
    public void connectMPos(String addr, ConnectListener connectListener) {
        // Blocks until the connect attempt finishes, then calls the listener on this same thread.
        ConnectPosResult ret = Controler.connectPos(addr);
        if(ret.bConnected) {
            connectListener.onSuccess();
        }
        else {
            connectListener.onError(1001, "连接蓝牙错误");
        }
    }

    @Override
    public void disconnectMPos(DisconnectMPosListener disconnectMPosListener) {
        Controler.disconnectPos();
        // Success is reported without checking the result of the disconnect.
        disconnectMPosListener.onSuccess();
    }

    @Override
    public void getMPosInfo(GetMPosInfoListener getMPosInfoListener) {
        ReadPosInfoResult ret = Controler.ReadPosInfo2();
        if(ret.commResult == CommEnum.COMMRET.NOERROR) {
            MPosInfo info = new MPosInfo();
            info.setSoftVer(ret.posVer);
            info.setHardSN(ret.sn);
            // The one serial number from the device fills both the hardware and client serial
            // fields, and the model is fixed rather than read.
            info.setClientSN(ret.sn);
            info.setProductModel("M60");
            getMPosInfoListener.onSuccess(info);
        }
        else {
            getMPosInfoListener.onError(2001, "设备信息错误");
        }
    }

    @Override
    public void getMPosElectricity(GetMPosElectricityListener getMPosElectricityListener) {
        ReadPosInfoResult ret = Controler.ReadPosInfo2();
        if(ret.commResult == CommEnum.COMMRET.NOERROR) {
            // The btype field of the info result is what gets reported as the electricity value.
            int info = ret.btype;
            getMPosElectricityListener.onSuccess(info);
        }
        else {
            getMPosElectricityListener.onError(2009, "电量错误");
        }
    }

    @Override
    public void getMPosDateTime(GetMPosDateTimeListener getMPosDateTimeListener) {
        GetDateTimeResult ret = Controler.GetDatetime();
        if(ret.commResult == CommEnum.COMMRET.NOERROR) {
            getMPosDateTimeListener.onSuccess(ret.datetime);
        }
        else {
            getMPosDateTimeListener.onError(2010, "时间错误");
        }
    }

    @Override
    public void loadMainKey(int type, int index, int dstIndex, String data, LoadMainKeyListener loadMainKeyListener) {

    }

    @Override
    public void loadWorkKey(int type, int index, int dstIndex, String data, LoadWorkKeyListener loadWorkKeyListener) {

    }

    @Override
    public void loadAWorkKey(int index, int dstIndex, String data, LoadAWorkKeyListener loadAWorkKeyListener) {
        // Converts the hex text into the key bytes passed to the device.
        byte[] workKey = Misc.asc2hex(data, data.length(), 0);
        // data is PIN, track and MAC key (20 bytes each with its check value); DOUBLEMAG takes PIN, MAC, track.
        if (workKey.length == 60) {
            byte[] track = java.util.Arrays.copyOfRange(workKey, 20, 40);
            System.arraycopy(workKey, 40, workKey, 20, 20);
            System.arraycopy(track, 0, workKey, 40, 20);
        }
        // The key always goes to INDEX0, whatever index and dstIndex say.
        LoadWorkKeyResult ret = Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0, CommEnum.WORKKEYTYPE.DOUBLEMAG, workKey, workKey.length);
        if(ret.commResult == CommEnum.COMMRET.NOERROR) { //是否成功
            loadAWorkKeyListener.onSuccess();
        }
        else {
            loadAWorkKeyListener.onError(2011, "工作密钥错误");
        }
    }

    @Override
    public void loadAid(String[] aids, LoadAidListener loadAidListener) {

    }

    @Override
    public void loadCapk(String[] capks, LoadCapkListener loadCapkListener) {

    }

    @Override
    public void cancelOperate(CancelOperateListener cancelOperateListener) {
        // Cancels the pending exchange first, then resets the reader; success is reported in every
        // case.
        Controler.CancelComm();
        Controler.ResetPos();
        cancelOperateListener.onSuccess();
    }

    @Override
    public void des3Encrypt(int type, int index, String data, Des3EncryptListener des3EncryptListener) {

    }

    /**
     * Holds the result of the most recent successful card read; failed reads leave it unchanged.
     */
    ReadCardResult lastret = null;

    @Override
    public void getCardInfo(int index, byte encFlag, int readFlag, int type, int amount, int timeout, GetCardInfoListener getCardInfoListener) {
        ReadCardParam param = new ReadCardParam();
        param.setAmount(amount);

        // Maps the caller's flag bits to the device mode in reverse order: 0x04→0x01, 0x02→0x02,
        // 0x01→0x04. So readFlag 0x06 gives cardmode 0x03, and 0x05 gives 0x05. Each bit is added
        // at most once, so += acts as OR.
        byte cardmode = 0;
        if((readFlag & 0x04) != 0)
            cardmode = 0x01;
        if((readFlag & 0x02) != 0)
            cardmode += 0x02;
        if((readFlag & 0x01) != 0)
            cardmode += 0x04;
        param.setCardmode(cardmode); //支持磁IC
        param.setPinInput(false); //不需要密码
        // For a type other than 1 or 2, no transaction type or name is set.
        if(type == 1) {
            param.setTransType(CommEnum.TRANSTYPE.FUNC_SALE); //消费
            param.setTransName("消费");
        }
        else if(type == 2) {
            param.setTransType(CommEnum.TRANSTYPE.FUNC_BALANCE); //余额查询
            param.setTransName("余额查询");
        }

        // The cast keeps only the low byte, so timeouts above 127 become negative (200 becomes
        // -56).
        param.setCardTimeout((byte)timeout);

        ReadCardResult ret = Controler.ReadCard(param);
        if(ret.isSucc()) { //读卡成功
            CardInfo info = new CardInfo();
            info.setCardNo(ret.pan);
            info.setTrack2(ret.track2);
            info.setTrack3(ret.track3);
            info.setIcData(ret.icData);
            info.setCardExp(ret.expData);
            // The pan serial number is prefixed with "0" before it is returned.
            info.setPanSerial("0"+ret.pansn);

            // Device card types 1, 2 and 3 become 0, 1 and 2; any other value leaves the CardInfo
            // default.
            if(ret.cardType == 1)
                info.setCardType(0);
            else if(ret.cardType == 2)
                info.setCardType(1);
            else if(ret.cardType == 3)
                info.setCardType(2);

            lastret = ret;
            getCardInfoListener.onSuccess(info);
        }
        else {
            if(ret.commResult == CommEnum.COMMRET.NOERROR) { //没有读到卡,卡类型为0说明用户取消了
                if(ret.cardType == 0)
                    getCardInfoListener.onError(1, "用户取消");
                else
                    getCardInfoListener.onError(2005, "刷卡错误");
            }
            else if(ret.commResult == CommEnum.COMMRET.CANCEL) { //用户取消
                // Cancellation reports code 1 here just as it does for a NOERROR result with card
                // type 0, so callers see one cancel code.
                getCardInfoListener.onError(1, "用户取消");
            }
            else {
                getCardInfoListener.onError(2005, "刷卡错误");
            }
        }
    }

    @Override
    public void getPinblock(int index, int timeout, int minlen, int maxlen, int type, String cardno, GetPinblockListener getPinblockListener) {
        // Only maxlen, timeout and the card number reach the device; minlen, index and type are
        // not passed on, and maxlen and timeout are cut to one byte.
        InputPinResult ret = Controler.InputPin((byte)maxlen, (byte)timeout, cardno);
        if(ret.commResult == CommEnum.COMMRET.NOERROR) {
            // Any key other than OK ends PIN entry as a cancellation with code 1.
            if(ret.keyType == CommEnum.POSKEYTYPE.OK) {
                // The binary PIN block is converted by Misc.hex2asc into a string for the
                // listener.
                getPinblockListener.onSuccess(Misc.hex2asc(ret.pinBlock));
            }
            else {
                getPinblockListener.onError(1, "用户取消");
            }
        }
        else if(ret.commResult == CommEnum.COMMRET.CANCEL) {
            getPinblockListener.onError(1, "用户取消");
        }
        else {
            getPinblockListener.onError(2006, "输密错误");
        }
    }
}
