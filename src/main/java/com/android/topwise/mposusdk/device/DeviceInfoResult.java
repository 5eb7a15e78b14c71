/*
 * Holds the result of a device information query: a byte result code plus sn, ksn, addr1, addr2,
 * name and boardId. The constructor sets each value once, and getters only read it back.
 */
package com.android.topwise.mposusdk.device;

/**
 * 设备信息结果对象
 * <p>
 *
 */
public class DeviceInfoResult {
    /**
     * DeviceManagerBinder.getDeviceInfo fills only sn and ksn, and only on success; the other four
     * strings are always null there.
     */
    private byte resultCode;
    private String sn;
    private String ksn;
    private String addr1;
    private String addr2;
    private String name;
    private String boardId;

    public DeviceInfoResult(byte resultCode, String sn, String ksn, String addr1, String addr2, String name, String boardId) {
        this.resultCode = resultCode;
        this.sn = sn;
        this.ksn = ksn;
        this.addr1 = addr1;
        this.addr2 = addr2;
        this.name = name;
        this.boardId = boardId;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public String getSn() {
        return sn;
    }

    public String getKsn() {
        return ksn;
    }

    public String getAddr1() {
        return addr1;
    }

    public String getAddr2() {
        return addr2;
    }

    public String getName() {
        return name;
    }

    public String getBoardId() {
        return boardId;
    }
}
