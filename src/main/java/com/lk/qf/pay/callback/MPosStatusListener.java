package com.lk.qf.pay.callback;

/**
 * 设备状态监听; MFPos.setMPosStatusL 只接收它, 未调用任何方法.
 */
public interface MPosStatusListener {
}
