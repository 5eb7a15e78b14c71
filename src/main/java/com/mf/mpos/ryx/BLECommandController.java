/*
 * Wraps the shared Controler driver for a Bluetooth card reader. The constructor initialises
 * Controler and routes plug-out events to the listener, openDevice connects and caches device
 * data, and release disconnects.
 */
package com.mf.mpos.ryx;

import android.content.Context;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;

/**
 * 蓝牙外设类快捷调用
 *
 */
public class BLECommandController extends CommandController {
    static BLECommandController ctrl = null;

    /**
     * Lazily creates one shared instance; once it exists, later calls return it and ignore their
     * ctx and listener.
     */
    public static BLECommandController GetInstance(Context ctx, CommunicationListener listener) {
        if (ctrl == null) {
            ctrl = new BLECommandController(ctx, listener);
        }
        return ctrl;
    }

    public BLECommandController(Context ctx, CommunicationListener listener) {
        super(ctx, listener);
        Controler.Init(ctx, CommEnum.CONNECTMODE.BLUETOOTH, 25);
        // Controler.listener is static, so each new controller replaces the previous one's
        // plug-out handler.
        Controler.listener = new Controler.IControlerListener() {
            @Override
            public void device_Plugin(String s) {

            }

            @Override
            public void device_Plugout(String s) {
                listener.OnConnectErr();
            }
        };
    }

    public int openDevice(String addressMac) {
        ConnectPosResult ret = Controler.connectPos(addressMac);
        //通知上层结果
        if (ret.bConnected) {
            // KSN and POS info are read before OnConnectSuccess, so the listener can already use
            // the inherited ksnret and posinforet fields.
            ksnret = Controler.GetCSwiperKsn();
            posinforet = Controler.ReadPosInfo2();
            listener.OnConnectSuccess();
        } else {
            listener.OnConnectErr();
        }
        // Returns 0 when connected and 1 otherwise.
        return ret.bConnected ? 0 : 1;
    }

    public void release() {
        Controler.disconnectPos();
    }

}
