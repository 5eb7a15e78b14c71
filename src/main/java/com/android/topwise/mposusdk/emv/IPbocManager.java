/*
 * Interface for card transactions: processPBOC takes EmvTransData and reports through
 * IPbocResultListener, and checkCard searches for magnetic, IC or RF cards within a timeout and
 * reports through ICheckCardListener. Other methods load or fetch CAPK and AID entries and read
 * TLV data by tag.
 */
package com.android.topwise.mposusdk.emv;

public interface IPbocManager {

    /**
     * 執行交易流程接口
     */
    void processPBOC(EmvTransData emvTransData, IPbocResultListener pbocResultListener);

    /**
     * 搜索刷卡
     */
    void checkCard(boolean isMagAvailable,
                   boolean isICAvailable,
                   boolean isRFAvailable,
                   final int timeout,
                   ICheckCardListener checkCardListener);

    /**
     * 取消搜索刷卡
     */
    void cancelCheckCard();

    /**
     * 更新CAPK公钥  index 表示获取的capk索引
     */
    public boolean updateCAPK(int index, String capkData);

    /**
     * 更新AID  index 表示获取的aid索引
     */
    public boolean updateAID(int index, String aidData);

    public void emvSecondAuth(int type, int timeout, byte[] paramData);

    public boolean getCAPK(String capkData);

    public boolean getAID(String aidData);

    /**
     * 读取emv 数据
     */
    public int readTlvData(String[] tags, byte[] outBuffer);

}
