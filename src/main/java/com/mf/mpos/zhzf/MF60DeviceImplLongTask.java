/*
 * Performs the blocking reader operations behind MF60DeviceImpl: each method calls Controler
 * synchronously and converts its result into an interface type or a sentinel such as null, false,
 * -998 or -999. Two pieces of state link calls: the PIN, MAC and track key buffers filled by
 * successive updateWorkingKey calls, and the SwipeCardBean saved by startWaitingCard, whose amount
 * startPBOCReadICData reuses. So type 1 and type 2 keys should be sent before the type 3 key, and
 * startWaitingCard must run before an EMV read.
 */
package com.mf.mpos.zhzf;

import android.content.Context;

import com.cnepay.cnepayinterfacelib.CallbackPBOCData;
import com.cnepay.cnepayinterfacelib.CardInfo;
import com.cnepay.cnepayinterfacelib.DisplayLineBean;
import com.cnepay.cnepayinterfacelib.DisplayLinesListener;
import com.cnepay.cnepayinterfacelib.InputPinBean;
import com.cnepay.cnepayinterfacelib.NotifyPBOCData;
import com.cnepay.cnepayinterfacelib.SwipeCardBean;
import com.cnepay.cnepayinterfacelib.WorkKeyData;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.GetEmvICDataResult;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.Misc;

/**
 * 设备接口类的实现类中耗时操作的执行部分
 */
public  class MF60DeviceImplLongTask {

    private static final String TAG = "MF60DeviceImpl";
    private String curretname = "";
    private String curretmac = "";
    public MF60DeviceImplLongTask(Context application){
    	cxt = application;
    }


    Context cxt;
    /**
     * Connects by address alone; the result is returned as is for the caller to check bConnected.
     */
    public ConnectPosResult connectDevice(String type,final String address) {
    	curretname = type;
    	curretmac = address;
    	ConnectPosResult connret =  Controler.connectPos(address);
    	return connret;
    }

    public ReadPosInfoResult getDeviceInfo() {
		return Controler.ReadPosInfo2() ;
    }
    
    /**
     * Each buffer starts at 20 bytes and is replaced by every key of the matching type; a buffer
     * never set keeps its 20-byte default inside the combined work key.
     */
    byte[] pinkey = new byte[20];
    byte[] macKey = new byte[20];
    byte[] trackKey = new byte[20];
    public LoadWorkKeyResult updateWorkingKey(final WorkKeyData workKeyData) {
    	LoadWorkKeyResult result = null;
    	// Types 1 and 2 only copy the key and return null, so nothing is sent to the device until
    	// a type 3 key arrives.
    	if(workKeyData.type == 1)
    	{
    		pinkey = new byte[workKeyData.data.length];
    		com.mf.mpos.util.Misc.memcpy(pinkey,workKeyData.data,workKeyData.data.length);
    	}
    	else if(workKeyData.type == 2)
    	{
    		macKey = new byte[workKeyData.data.length];
    		com.mf.mpos.util.Misc.memcpy(macKey,workKeyData.data,workKeyData.data.length);
    	}
    	else if(workKeyData.type == 3)
    	{
    		trackKey = new byte[workKeyData.data.length];
    		com.mf.mpos.util.Misc.memcpy(trackKey,workKeyData.data,workKeyData.data.length);

    		// The work key is the concatenation PIN key, MAC key, track key; for example three
    		// 16-byte keys give a 48-byte buffer loaded at index 0.
    		byte[] workKey = new byte[pinkey.length+macKey.length+trackKey.length];
    		int copyedLen = 0;
    		System.arraycopy(pinkey, 0, workKey, copyedLen, pinkey.length);
    		copyedLen += pinkey.length;
    		System.arraycopy(macKey, 0, workKey, copyedLen, macKey.length);
    		copyedLen += macKey.length;
    		System.arraycopy(trackKey, 0, workKey, copyedLen, trackKey.length);
    		copyedLen += trackKey.length;
    		 result = Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0, CommEnum.WORKKEYTYPE.DOUBLEMAG, workKey, workKey.length);
    	}
		return result;
    }

    public boolean updateAid(final String[] aids) {
    	boolean success = false;
    	// Clearing first replaces the stored AIDs instead of appending to them; if the clear fails
    	// nothing is added and false is returned.
    	ICAidResult result = Controler.ICAidManage(CommEnum.ICAIDACTION.CLEAR, null);
    	if(result.commResult.equals(CommEnum.COMMRET.NOERROR)) 
    	{
    		int index = 0;
        	for(index = 0 ;index < aids.length;index++)
        	{
        		String key = aids[index];
        		// Each entry string is converted with Misc.asc2hex before it is sent.
        		ICAidResult result1 = Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex(key, key.length(), 0));
        		if(result1.commResult.equals(CommEnum.COMMRET.NOERROR)) {
        			continue;
        		}else
        			break;
        	}
        	
        	// index reaches the array length only when no add failed; for three AIDs where the
        	// second fails the loop breaks at 1 and false is returned, while an empty array
        	// returns true after the clear.
        	if(index == aids.length)
        		success = true;
    	}

        return success;
    }
        
    public boolean updateRid(final String[] rids) {
    	boolean success = false;
    	// Same clear-then-add pattern as updateAid, applied to the IC public keys.
    	ICPublicKeyResult result = Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.CLEAR, null);
    	if(result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
    		int index = 0;
        	for(index = 0 ;index < rids.length;index++)
        	{
        		String key = rids[index];
        		ICPublicKeyResult result1 = Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.ADD, Misc.asc2hex(key, key.length(), 0));
        		if(result1.commResult.equals(CommEnum.COMMRET.NOERROR)) {
        			continue;
        		}else
        			break;
        	}
        	
        	if(index == rids.length)
        		success = true;
    	}
    	return success;
    }

    SwipeCardBean last= null;
    public int startWaitingCard(final SwipeCardBean swipeCardBean) {
    	last = swipeCardBean;
    	// supportPayType 2 selects RFID only and 3 selects the magnetic, IC and RFID reader; 1 or
    	// any other value keeps the combined default.
    	CommEnum.OPENCARDTYPE cardtype = CommEnum.OPENCARDTYPE.COMBINED;
    	if(swipeCardBean.supportPayType == 1)
    		cardtype = CommEnum.OPENCARDTYPE.COMBINED;
    	else if(swipeCardBean.supportPayType == 2)
    		cardtype = CommEnum.OPENCARDTYPE.RFID;
    	else if(swipeCardBean.supportPayType == 3)
    		cardtype = CommEnum.OPENCARDTYPE.MAG_IC_RFID;
    	
    	// amount must be a decimal integer string, or Long.parseLong throws NumberFormatException;
    	// the timeout is narrowed to int.
    	OpenCardReaderResult result = Controler.OpenCardReader(" ", Long.parseLong(swipeCardBean.amount),(int)swipeCardBean.timeout,cardtype,"");
    	
    	int code = 0;
    	if(result.commResult.equals(CommEnum.COMMRET.NOERROR))//刷卡成功
		{
			if(result.cardType == CommEnum.SWIPECARDTYPE.MAGCARD
					|| result.cardType == CommEnum.SWIPECARDTYPE.ICCARD
					|| result.cardType == CommEnum.SWIPECARDTYPE.RFID )
			{
				// Starting at -2 means an RFID card, which sets neither 1 nor 0 below, returns -2;
				// a magnetic card returns 1 and an IC card 0.
				code = -2;
				if(result.cardType == CommEnum.SWIPECARDTYPE.MAGCARD )//磁条卡
					code = 1;
				else if(result.cardType == CommEnum.SWIPECARDTYPE.ICCARD )//IC卡
					code = 0;
				else if(result.cardType == CommEnum.SWIPECARDTYPE.ICCARD )
					code = -2;
			}else
				code = -998;
		}else//刷卡异常（用户取消或超时或外接读卡器等）
		{
			// Any communication result other than NOERROR becomes -999, whatever the cause.
			code = -999;
		}
		
		return code;
    }

    public CardInfo startPBOCReadICData() {
    	
    	CardInfo cardInfo = null;
    	// Precondition: startWaitingCard must have run, since the bean it saved supplies the
    	// amount.
    	long amount = Long.parseLong(last.amount);
    	// Runs a full EMV sale flow with online processing forced and e-cash forbidden.
    	StartEmvResult result = Controler.StartEmv(amount, 0L, CommEnum.TRANSTYPE.FUNC_SALE, CommEnum.ECASHPERMIT.FORBIT, CommEnum.EMVEXECTYPE.FULL,CommEnum.FORCEONLINE.YES);
    	if(result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
    		if(result.execResult.equals(CommEnum.STARTEMVRESULT.SUCC) ||
    		   result.execResult.equals(CommEnum.STARTEMVRESULT.ONLINE) ||
    		   result.execResult.equals(CommEnum.STARTEMVRESULT.ACCEPT)
    		) {
    			// Both reads follow an accepted start; the PAN, sequence number and track 2
    			// equivalent come from the IC data, and the TLV block from the EMV data.
    			GetEmvDataResult getdata = Controler.GetEmvData(CommEnum.TRANSTYPE.FUNC_SALE, false);
    			GetEmvICDataResult icret = Controler.GetEmvICData();
    			cardInfo = new CardInfo();
    			cardInfo.setCardNo(com.mf.mpos.util.Misc.hex2asc(icret.PAN_5A));
    			cardInfo.setCardSerial(com.mf.mpos.util.Misc.hex2asc(icret.PANSN_5F34));
    			cardInfo.setTrack2(com.mf.mpos.util.Misc.hex2asc(icret.TRACK2EQUDATA_57));
            	cardInfo.setIcData(com.mf.mpos.util.Misc.hex2asc(getdata.tlvData));
    		}
    	}
    				
    	return cardInfo;

    }

    public CardInfo startPBOCReadCipherData() {
        // On NOERROR the PAN and tracks 2 and 3 are copied without masking; track 1 is always set
        // to an empty string.
        ReadMagcardResult result = Controler.ReadMagcard(CommEnum.READCARDTRACK.COMBINED_N, CommEnum.PANMASK.NOMASK);
    	
    	CardInfo info = null;
    	if(result.commResult.equals(CommEnum.COMMRET.NOERROR) )
    	{
    		info = new CardInfo();
        	info.setCardNo(result.sPan);
        	info.setTrack2(result.sTrack2);        	
        	info.setTrack3(result.sTrack3);
        	info.setTrack1("");
    	}
    	
    	return info;
    		
    }

    public CardInfo inputPin(InputPinBean inputPinBean) {
    	
    	// The timeout is narrowed to a byte, so only values up to 127 pass unchanged; for example
    	// 200 becomes -56.
    	InputPinResult result = Controler.InputPin((byte)0x06, (byte)(int)inputPinBean.timeout, inputPinBean.cardNum);
    	CardInfo info= null;
    	if(result.commResult.equals(CommEnum.COMMRET.NOERROR) )
    	{
    		info = new CardInfo();
    		if(result.keyType == CommEnum.POSKEYTYPE.OK)
    		{
    			// A confirmed entry with no digits yields the fixed F string instead of a PIN
    			// block; any key other than OK discards the result and returns null.
    			if(result.pwdLen == 0)
    				info.setPass("FFFFFFFFFFFFFFFF");
    			else
    				info.setPass(Misc.hex2asc(result.pinBlock));
    		}else
    			info = null;
    	}
    	return info;
    }

    public byte[] calculateMac(final String sourceData) {
    	byte[] sdata =Misc.asc2hex(sourceData, sourceData.length(), 0);
    	// A null MAC is returned on any communication error.
    	CalMacResult result = Controler.CalMac(CommEnum.MACALG.ENCRYPTION_MAC_UPAY,sdata,sdata.length);
    	byte[] ret = null;
    	if(result.commResult.equals(CommEnum.COMMRET.NOERROR) )
    	{
    		ret = result.macvalue;
    	}
    	return ret;
    }

    public NotifyPBOCData onLineICProcess(CallbackPBOCData callbackPBOCData) {
    	// The transaction is treated as approved only when the authorization code is exactly 00;
    	// the PBOC data is passed with its full length.
    	EmvDealOnlineRspResult result = Controler.EmvDealOnlineRsp("00".equals(callbackPBOCData.getAuthCode())
    			, callbackPBOCData.getPbocData()
    			, callbackPBOCData.getPbocData().length);
    	NotifyPBOCData ret = null;
    	if(result.commResult.equals(CommEnum.COMMRET.NOERROR) )
    	{
    		// The returned object carries no data; non-null only means NOERROR.
    		ret = new NotifyPBOCData();
    	}
        return ret;
    }

    public void displayLines(DisplayLineBean displayLineBean, DisplayLinesListener displayLinesListener) {
    	// Reports success without touching the device.
    	displayLinesListener.success();
    }
    
    public void pbocStop() {
    	// Ends the EMV flow on the device; no result is returned to check.
    	Controler.EndEmv();
    }

    public void interruptCMD() {
    	// Cancels the current command, then resets the reader.
    	Controler.CancelComm();
    	Controler.ResetPos();
    }

    
}
