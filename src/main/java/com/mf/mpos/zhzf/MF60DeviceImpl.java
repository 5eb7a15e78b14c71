/*
 * Adapts the card reader to the IMposDevice callback interface. Most requests are handed with
 * their input to apr, an ApiExecutorService built around an MF60DeviceImplLongTask. The OnReturn
 * callback casts the delivered object to the type that the matching long-task method returns and
 * turns it into a listener success or error. The long task signals failure with null, false or
 * negative codes, which these callbacks map to onError, mostly with code -1. connectDevice records
 * the name and address that getDeviceInfo later reports, and deviceStatusObserver and closeDevice
 * switch the static Controler.listener between two plug-event observers.
 */
package com.mf.mpos.zhzf;

import android.content.Context;
import android.util.Log;

import com.cnepay.cnepayinterfacelib.CalculateMacListener;
import com.cnepay.cnepayinterfacelib.CallbackPBOCData;
import com.cnepay.cnepayinterfacelib.CardInfo;
import com.cnepay.cnepayinterfacelib.CloseDeviceListener;
import com.cnepay.cnepayinterfacelib.ConnectDeviceListener;
import com.cnepay.cnepayinterfacelib.DeviceLoseListener;
import com.cnepay.cnepayinterfacelib.DisplayLineBean;
import com.cnepay.cnepayinterfacelib.DisplayLinesListener;
import com.cnepay.cnepayinterfacelib.FetchDevInfo;
import com.cnepay.cnepayinterfacelib.FetchDevInfoListener;
import com.cnepay.cnepayinterfacelib.IMposDevice;
import com.cnepay.cnepayinterfacelib.InputPinBean;
import com.cnepay.cnepayinterfacelib.InputPinListener;
import com.cnepay.cnepayinterfacelib.NotifyPBOCData;
import com.cnepay.cnepayinterfacelib.OnLineICProcessListener;
import com.cnepay.cnepayinterfacelib.PbocStopListener;
import com.cnepay.cnepayinterfacelib.ReadCipherListener;
import com.cnepay.cnepayinterfacelib.ReadICListener;
import com.cnepay.cnepayinterfacelib.SwipeCardBean;
import com.cnepay.cnepayinterfacelib.UpdateICPublicKeyListener;
import com.cnepay.cnepayinterfacelib.UpdateWorkingKeyListener;
import com.cnepay.cnepayinterfacelib.WaitCardListener;
import com.cnepay.cnepayinterfacelib.WorkKeyData;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.yj.ApiExecutorService;
import com.mf.mpos.yj.IApiReturn;

/**
 * 设备接口类的实现类
 */
public class MF60DeviceImpl implements IMposDevice {

    private static MF60DeviceImpl simpleDeviceImpl;
    private static final String TAG = "MF60DeviceImpl";
    private final ApiExecutorService apr ;
    private String curretname = "";
    private String curretmac = "";
    
    /**
     * cxt is assigned first because both the long task and the executor are built from it.
     */
    private MF60DeviceImpl(Context application){
    	cxt = application;
    	apr =  new ApiExecutorService(new MF60DeviceImplLongTask(cxt),cxt);
    }

    /**
     * Lazily creates one shared instance on the first call; later calls return that instance and
     * ignore their argument, so the first caller's context is the one every method uses.
     */
    public static MF60DeviceImpl getInstance(Context application) {
        if (simpleDeviceImpl == null) {
        	simpleDeviceImpl = new MF60DeviceImpl(application);
        }
        return simpleDeviceImpl;
    }

    @Override
    public void initSDK(Context application) {
    	// Uses the context captured at construction rather than the argument, and selects
    	// Bluetooth as the connection mode.
    	Controler.Init(cxt, CommEnum.CONNECTMODE.BLUETOOTH, 28);
    }
    
    Context cxt;
    @Override
    public void connectDevice(String type,final String address, final ConnectDeviceListener connectDeviceListener) {
    	// The type and address are kept before the call so getDeviceInfo can report them, even if
    	// the connection then fails.
    	curretname = type;
    	curretmac = address;
        apr.run(type,address, new IApiReturn() {
			@Override
			public void OnReturn(Object obj) {
				ConnectPosResult connret = (ConnectPosResult)obj;
				// Any result with bConnected false is reported with code 0, so the listener gets
				// no detail on why the connection failed.
				if(connret.bConnected )
				{
					connectDeviceListener.openSucc();
				}
				else
				{	
					connectDeviceListener.openFail(0, "connect error");
				}
			}
        });
    }

    @Override
    public void getDeviceInfo(final FetchDevInfoListener fetchDevInfoListener) {
    	
    	apr.run(new IApiReturn() {
			@Override
			public void OnReturn(Object obj) {
				ReadPosInfoResult ret = (ReadPosInfoResult)obj;
				// Only NOERROR fills the device info; every other outcome passes the enum's
				// ordinal as the error code.
				if(ret.commResult == CommEnum.COMMRET.NOERROR)
				{
					FetchDevInfo devInfo = new FetchDevInfo();
					devInfo.ksn = ret.sn;
					devInfo.hardwareVer = ret.posVer;
					// Name and MAC come from the last connectDevice call, not from the device, and
					// stay empty strings if no connect was made.
					devInfo.mac = curretmac;
					devInfo.name = curretname;
					devInfo.deviceType = "MF60";
					devInfo.deviceModel = "MF60";
	                fetchDevInfoListener.onSuccess(devInfo);
				}else
				{
					fetchDevInfoListener.onFailed(ret.commResult.ordinal(), "getDeviceInfo error");
				}
			}
        });
    }

    @Override
    public void updateWorkingKey(final WorkKeyData workKeyData, final UpdateWorkingKeyListener updateWorkingKeyListener) {
    	apr.run(workKeyData,new IApiReturn() {
			
			@Override
			public void OnReturn(Object obj) {
				LoadWorkKeyResult result = (LoadWorkKeyResult)obj;
				// The long task returns null after storing a type 1 or type 2 key, or for any type
				// other than 1 to 3, so null is reported as success; only a type 3 key sends
				// anything to the device.
				if(result == null)
				{
					updateWorkingKeyListener.onSuccess();
				}else
				{
					result.commResult.toDisplayName();
					// If the communication result is not NOERROR, onError is called with its
					// ordinal.
					if(result.commResult.equals(CommEnum.COMMRET.NOERROR))
					{
						// With NOERROR the device answer decides: loadResult false becomes onError
						// carrying NOERROR's ordinal.
						if(result.loadResult)
							updateWorkingKeyListener.onSuccess();
						else
							updateWorkingKeyListener.onError(result.commResult.ordinal(), "updateWorkingKey error");
					}else
					{
						updateWorkingKeyListener.onError(result.commResult.ordinal(), "updateWorkingKey error");
					}
				}
			}
		});
    }

    @Override
    public void updateAid(final String[] aids, final UpdateICPublicKeyListener updateICPublicKeyListener) {
        apr.run(aids,new IApiReturn() {
			
			@Override
			public void OnReturn(Object obj) {
				// The long task returns true only when the clear and every AID add succeeded, so a
				// single failed entry reports the whole update as failed.
				boolean succ = (Boolean)obj;
				if(succ)
					updateICPublicKeyListener.onSuccess();
				else
					updateICPublicKeyListener.onError(-1, "updateAid");
			}
		});
    }
        
    @Override
    public void updateRid(final String[] rids, final UpdateICPublicKeyListener updateICPublicKeyListener) {
    	apr.run(rids,new IApiReturn() {
			
			@Override
			public void OnReturn(Object obj) {
				// Same contract as updateAid, applied to the public-key list.
				Boolean succ = (Boolean)obj;
				if(succ)
					updateICPublicKeyListener.onSuccess();
				else
					updateICPublicKeyListener.onError(-1, "updateRid");
			}
		});  
    }

    SwipeCardBean last= null;
    @Override
    public void startWaitingCard(final SwipeCardBean swipeCardBean, final WaitCardListener waitCardListener) {
        last = swipeCardBean;
    	apr.run(swipeCardBean,new IApiReturn() {
			
			@Override
			public void OnReturn(Object obj) {
				// The sentinels -999 and -998 come from the long task; every other value, such as
				// 1 for a magnetic card or 0 for an IC card, is passed through as the card type.
				int cardType = (Integer)obj;
				if(cardType == -999)//刷卡异常（用户取消或超时或外接读卡器等）
					waitCardListener.onError(-1, "startWaitingCard error");
				else if (cardType == -998)//刷卡卡类型错误
					waitCardListener.onError(-2, "cardType error");
				else//刷卡成功
					waitCardListener.onSuccess(cardType);
			}
		});  
    }

    @Override
    public void startPBOCReadICData(final ReadICListener readICListener) {
    	apr.run(new IApiReturn() {
			
			@Override
			public void OnReturn(Object obj) {
				// A null CardInfo means the EMV start failed or ended in a result other than
				// success, online or accept.
				CardInfo cardInfo = (CardInfo)obj;
		    	if(cardInfo != null)				
		    		readICListener.onSuccess(cardInfo);
		    	else
		    		readICListener.onError(-1, "startPBOCReadICData error");
			}
		});   	
    }

    @Override
    public void startPBOCReadCipherData(final ReadCipherListener readCipherListener) {
    	apr.run(new IApiReturn() {
			
			@Override
			public void OnReturn(Object obj) {
				CardInfo cardInfo = (CardInfo)obj;
		    	if(cardInfo != null)				
		    		readCipherListener.onSuccess(cardInfo);
		    	else
		    		readCipherListener.onError(-1, "startPBOCReadICData error");
			}
		});   	

    }

    @Override
    public void inputPin(final InputPinBean inputPinBean, final InputPinListener inputPinListener) {
    	apr.run(inputPinBean,new IApiReturn() {
			
			@Override
			public void OnReturn(Object obj) {
				// Null covers both a communication failure and any key other than OK, so the
				// listener cannot tell them apart.
				CardInfo cardInfo = (CardInfo)obj;
		    	if(cardInfo != null)				
		    		inputPinListener.onSuccess(cardInfo);
		    	else
		    		inputPinListener.onError(-1, "inputPin error");
			}
		});   	
    }

    @Override
    public void calculateMac(final String sourceData, final CalculateMacListener calculateMacListener) {
    	apr.run(sourceData,new IApiReturn() {
			
			@Override
			public void OnReturn(Object obj) {
				// A null MAC means the device reported a communication error.
				byte[] macValue = (byte[])obj;
		    	if(macValue != null)				
		    		calculateMacListener.onSuccess(macValue);
		    	else
		    		calculateMacListener.onError(-1, "calculateMac error");	
			}
		});   	
    }

    @Override
    public void onLineICProcess(CallbackPBOCData callbackPBOCData, final OnLineICProcessListener onLineICProcessListener) {
    	apr.run(callbackPBOCData,new IApiReturn() {
			
			@Override
			public void OnReturn(Object obj) {
				// The returned NotifyPBOCData holds no data; being non-null only signals that the
				// device accepted the online response.
				NotifyPBOCData notifyData = (NotifyPBOCData)obj;
		    	if(notifyData != null)				
		    		onLineICProcessListener.onSuccess(notifyData);
		    	else
		    		onLineICProcessListener.onEorror(-1, "onLineICProcess error");	
			}
		});   
    }

    @Override
    public void displayLines(DisplayLineBean displayLineBean, DisplayLinesListener displayLinesListener) {
    	// Reports success at once without sending anything to the device, so the bean is never
    	// read.
    	displayLinesListener.success();
    }
    
    @Override
    public void closeDevice(CloseDeviceListener closeDeviceListener) {
    	// The empty listener is installed while disconnecting so any plug-out event delivered
    	// meanwhile only logs instead of reaching deviceLoseListener; the observer is put back
    	// afterwards, even if deviceStatusObserver was never called.
    	Controler.listener = emptylistener ;
    	Controler.disconnectPos();
    	closeDeviceListener.onSuccess();
    	Controler.listener = deviceStatusObserverlistener ;
    }


    /**
     * Logs plug events and does nothing else; it is installed only during closeDevice.
     */
    Controler.IControlerListener emptylistener = new Controler.IControlerListener()
    {
		@Override
		public void device_Plugin(String strAddress) {
			Log.i(TAG, "listener device_Plugin "+strAddress);
		}

		@Override
		public void device_Plugout(String straddress) {
			Log.i(TAG, "listener device_Plugout "+straddress);
		}
    };
    
    @Override
    public void pbocStop(final PbocStopListener pbocStopListener) {
    	apr.run(new IApiReturn() {
			@Override
			public void OnReturn(Object obj) {
				// Success is reported whenever the callback fires, whatever object it carries.
				pbocStopListener.success();
			}
		});   
    }

    @Override
    public void interruptCMD() {
    	// Cancellation goes straight to Controler here rather than through apr like the other
    	// requests.
    	Controler.CancelComm();
    	apr.run();
    }

    /**
     * Null until deviceStatusObserver is called; plug-out events before that only log.
     */
    DeviceLoseListener deviceLoseListener = null;
    Controler.IControlerListener deviceStatusObserverlistener = new Controler.IControlerListener()
    {

		@Override
		public void device_Plugin(String strAddress) {
			Log.i(TAG, "deviceStatusObserverlistener device_Plugin "+strAddress);
		}

		@Override
		public void device_Plugout(String straddress) {
			Log.i(TAG, "deviceStatusObserverlistener device_Plugout "+straddress);
			if(deviceLoseListener != null)
				deviceLoseListener.deviceLose();
		}
    	
    };
    @Override
    public void deviceStatusObserver(final DeviceLoseListener deviceLoseListener) {
    	this.deviceLoseListener = deviceLoseListener;
    	// Installing the observer replaces whatever Controler.listener held before.
    	Controler.listener = deviceStatusObserverlistener;
    }

    @Override
    public void destorySDK() {
    	Controler.Destory();
    }

    @Override
    public void setDebug(boolean isDebug) {
        Controler.openlog(isDebug);
    }

}
