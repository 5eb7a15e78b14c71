/*
 * Declares the callbacks through which a Bluetooth card-reader session reports to its screen:
 * discovered devices, connection results, prompts and PIN entry on the reader, and trade progress.
 * Every method returns nothing except isHaveDevice, the only one that feeds an answer back to the
 * caller.
 */
package com.lk.qf.pay.golbal;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothCallback {
    
    /**
     * 显示搜索到的蓝牙设备
     */
    public void showDeviceList(BluetoothDevice device);

    /**
     * 显示刷卡界面
     */
    public void goToNext();

    /**
     * 刷卡时 输入完成miniPOs上要加载的信息
     * @param type  金额0 密码1 欢迎2 已打开3 请刷卡4 完成
     */
    public void inputPassword(int type);

    /**
     * 提示信息
     */
    public void showMessage(String msg, int type);

    /**
     * 获取到miniPOs返回的密码
     */
    public void onGetPassword(String pwd);

    /**
     * 订单完成  交易成功
     */
    public void startTrade();

    /**
     * 显示连接成功的界面
     */
    public void showConnectView(boolean isSuccessed);

    /**
     * 显示连接失败或断开后的界面
     */
    public void showUnConnectView(boolean isConnectioned);

    public void isActivate();

    public void readingCard();

    /**
     * Unlike showMessage, this carries no text or type, so the implementer cannot tell from this
     * call alone which failure occurred.
     */
    public void onError();

    public void endDiscovery();

    public void startDiscovery();
    /**
     * 蓝牙是否已经扫描到新设备
     */
    public boolean isHaveDevice(BluetoothDevice newDevice);

    /**
     * 重新连接设备
     */
    public void refreshReConnect(boolean b);

    /**
     * 返回POS连接成功
     */
    public void afterCon();

    /**
     * 请重新刷卡
     */
    public void goPay();

}
