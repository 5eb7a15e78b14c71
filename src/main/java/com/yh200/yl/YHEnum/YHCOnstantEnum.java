package com.yh200.yl.YHEnum;

/**
 * Command codes of the reader. The code is byte 3 of every frame, request and reply alike
 * (see PacketCodec for the frame layout). A card read (CARD_INFO, 8) is answered first with
 * code 8 and then with code 9 carrying the card data.
 */
public enum YHCOnstantEnum {
    MPOS_INFO(1),
    LOAD_MAIN_KEY(2),
    LOAD_WORK_KEY(3),
    ADD_AID(5),
    ADD_PUBLIC_KEY(6),
    CARD_INFO(8),
    PINB_LOCK(11),
    DES3_ENCRYPT(12),
    CANCEL_TRADE(13),
    CURRENT_BATTERY_STATUS(14),
    DATE_TIME(15);

    private final byte value;

    YHCOnstantEnum(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return value;
    }
}
