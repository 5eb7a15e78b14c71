package com.android.topwise.mposusdk.pinpad;

/**
 * 支付密码输入回调接口
 *
 */
public interface IGetPinListener {

    /**
     * 确认键按下
     * @param pinBlock pinblock数据
     */
    void onConfirmInput(byte[] pinBlock);

    /**
     * 取消键按下
     */
    void onCancelKeyPress();

    /**
     * 某个key被按下
     * @param count
     * @param maskText
     */
    void onInputKey(int count, String maskText);


    /**
     * 停止获取密码
     */
    void onStopGetPin();

    /**
     * 出错
     * @param i
     */
    void onError(int i);
}
