/*
 * Wraps the static Controler calls for a POS terminal reached over Bluetooth behind one shared
 * object. Controler.Init runs in the constructor, so it happens once, when getInstance first
 * builds the instance. Connect, reset, card reading and device-info calls then go straight to
 * Controler, and a DeviceParamterHelper field reads and stores terminal and flow number
 * parameters.
 */
package com.mf.mpos.kszf;

import android.content.Context;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.yeepay.DeviceParamterHelper;
import com.yeepay.mpos.support.DeviceParamter;

import java.util.HashMap;

public class Api {
    static Api api = null;
    Context cxt;
    private static final String TAG = "kszfApi";

    public Api(Context applicationContext) {
        Controler.Init(applicationContext, CommEnum.CONNECTMODE.BLUETOOTH,
                34);
    }

    /**
     * Lazily builds a single instance from the application context; a context passed on later
     * calls is not used.
     */
    public static Api getInstance(Context context) {
        if (api == null) {
            api = new Api(context.getApplicationContext());
        }
        return api;
    }

    public boolean connect(String addr) {
        // The result comes from a separate posConnected query made after the connection attempt.
        Controler.connectPos(addr);
        return Controler.posConnected();
    }

    public boolean disconnect() {
        Controler.disconnectPos();
        return true;
    }

    /**
     * 重置设置
     */
    public void resset() {
        // Any pending exchange is cancelled before the reset is issued.
        Controler.CancelComm();
        Controler.ResetPos();
    }

    /**
     * 读卡
     */
    public ReadCardResult readCard(ReadCardParam param) {
        return Controler.ReadCard(param);
    }

    public boolean setWorkKey(int mainkeyIndex, int workIndex, String keyType, String key, String checkNo) {
        return true;
    }

    public boolean setMainKey(int index, String key, String checkNo) {

        return false;
    }

    DeviceParamterHelper dh = new DeviceParamterHelper();

    public HashMap<String, String> getDeviceInfo() {
        HashMap<String, String> hm = new HashMap<String, String>();
        ReadPosInfoResult pir = Controler.ReadPosInfo2();
        hm.put("sn", pir.sn);
        hm.put("btype", Byte.toString(pir.btype));
        hm.put("sdkVer", Controler.SDKVer());
        hm.put("posVer", pir.posVer);
        hm.put("dataVer", pir.dataVer);

        // Runs before the two helper lookups below.
        Controler.GetDeviceParams();
        hm.put("DeviceParamTrmnlNo", dh.getParameter(DeviceParamter.DeviceParamTrmnlNo));
        hm.put("DeviceParamFlowNo", dh.getParameter(DeviceParamter.DeviceParamFlowNo));
        return hm;
    }

    public void updateDeviceInfo(String key, String value) {

        // key is resolved with DeviceParamter.valueOf, so it must be a name that lookup accepts,
        // such as DeviceParamTrmnlNo.
        dh.addParameter(DeviceParamter.valueOf(key), value);
    }
}
