/*
 * Defines the two-byte tag numbers that label fields in the protocol's TLV messages. Every
 * constant here has 0xCF as its high byte, so a tag goes on the wire as 0xCF followed by its low
 * byte. TLVData.insertByteArray writes a tag this way, followed by a two-byte big-endian length
 * and then the value. TLVUtils.getTLVData finds a field by the same four hex digits. A new tag
 * needs a low byte that no constant here already uses, because two names with one value could not
 * be told apart in a message.
 */
package com.android.topwise.mposusdk.protocol;

public class ProtocolTagDef {

    /**
     * Example of the encoding: FIRST_TRACK_DATA with a 3-byte value is written as CF 00, then the
     * length 00 03, then the three value bytes.
     */
    public static final int FIRST_TRACK_DATA = 0xCF00;

    public static final int SECOND_TRACK_DATA = 0xCF01;

    public static final int THIRD_TRACK_DATA = 0xCF02;

    public static final int CARD_NO = 0xCF03;

    public static final int EXPERIY_DATE = 0xCF04;

    public static final int SERVICE_CODE = 0xCF05;

    public static final int FORMAT_TRACK_DATA = 0xCF06;

    public static final int TIME_OUT_S = 0xCF07;

    /**
     * 0XCF08 and 0xCF08 are the same literal, so the uppercase X used from here on does not change
     * any value.
     */
    public static final int KEY_INDEX = 0XCF08;

    public static final int ENCRYPT_FLAG = 0XCF09;

    public static final int RANDOM = 0XCF0A;

    public static final int PINPAD_TYPE = 0XCF0B;

    public static final int ENCRYPT_CARD_BACK_DATA = 0XCF0C;

    /**
     * The numbering is not dense: no constant in this class takes 0xCF0D, or 0xCF10 to 0xCF13.
     * Code that maps values back to names must not assume a continuous range.
     */
    public static final int CARD_TYPE = 0xCF0E;

    public static final int APDU_INS_DATA = 0xCF0F;

    /**
     * Declaration order does not follow value order here: REDUCE_DATA (0xCF16) comes before
     * BLOCK_ADDR (0xCF14) and ADDR_DATA (0xCF15). When adding a tag, check the values, not the
     * position in the file.
     */
    public static final int REDUCE_DATA = 0xCF16;

    public static final int BLOCK_ADDR = 0xCF14;

    public static final int ADDR_DATA = 0xCF15;

    public static final int DATA_OF_READ = 0xCF17;

    public static final int DATA_OF_WRITE = 0xCF18;

    public static final int AUT_TYPE = 0xCF19;

    public static final int KEY_DATA = 0xCF1A;

    public static final int RESET_RES = 0xCF1B;

    public static final int CARD_CODE = 0xCF1C;

    public static final int KEY_VALUE = 0xCF1D;

    public static final int CHECK_VALUE = 0xCF1E;

    public static final int KEY_TYPE = 0xCF1F;

    public static final int MKEY_ID = 0xCF20;

    public static final int WKEY_ID = 0XCF21;

    public static final int KEY_VALUE_CIP = 0xCF22;

    public static final int CHECK_VALUE_LOADWKEY = 0xCF23;

    public static final int DATA_BEFORE_MAC = 0xCF24;

    public static final int MAC_TYPE = 0xCF25;

    public static final int DATA_AFTER_MAC = 0xCF26;

    public static final int TRACK_ENC_MODE = 0xCF27;

    public static final int DATA_BEFORE_ENC = 0xCF28;

    public static final int DATA_AFTER_ENC = 0xCF29;

    public static final int PIN_TYPE = 0xCF2A;

    public static final int INPUT_TIMES = 0xCF2B;

    public static final int PIN_MIN_LEN = 0xCF2C;

    public static final int PIN_MAX_LEN = 0xCF2D;

    public static final int DISPLAY_TIPS = 0xCF2E;

    public static final int GET_PIN = 0xCF2F;

    public static final int GET_RANDOM = 0xCF30;

    public static final int DISPLAY_LINE_1 = 0xCF31;

    public static final int DISPLAY_LINE_2 = 0xCF32;

    public static final int TEKKEY_ID = 0xCF33;

    public static final int MKEY_INDEX_ID = 0xCF34;

    public static final int PD_DISPLAY_MODE = 0xCF35;

    /**
     * The print constants fill 0xCF36 to 0xCF49 without a gap. A further print tag appended after
     * them would collide with EMV_SUPPORT_MAG at 0xCF4A.
     */
    public static final int PRINT_TEXT_ALIGN_MODE = 0xCF36;

    public static final int PRINT_TEXT_SPACE_LEFT = 0xCF37;

    public static final int PRINT_TEXT_SPACE_ROW = 0xCF38;

    public static final int PRINT_TEXT_SPACE_CHAR = 0xCF39;

    public static final int PRINT_TEXT_FONT_SIZE = 0xCF3A;

    public static final int PRINT_TEXT_BOLD_MODE = 0xCF3B;

    public static final int PRINT_TEXT_UNDER_LINE = 0xCF3C;

    public static final int PRINT_TEXT_CONTENT = 0xCF3D;

    public static final int PRINT_ERROR_CODE = 0xCF3E;

    public static final int PRINT_BITMAP_OFFSET_LEFT = 0xCF3F;

    public static final int PRINT_BITMAP_WIDTH = 0xCF40;

    public static final int PRINT_BITMAP_HEIGHT = 0xCF41;

    public static final int PRINT_BITMAP_DATA = 0xCF42;

    public static final int PRINT_BARCOD_WIDTH = 0xCF43;

    public static final int PRINT_BARCODE_HEIGHT = 0xCF44;

    public static final int PRINT_BARCODE_OFFSET_LEFT = 0xCF45;

    public static final int PRINT_BARCODE_MODE = 0xCF46;

    public static final int PRINT_BARCODE_CONTENT = 0xCF47;

    public static final int PRINT_STATUS = 0xCF48;

    public static final int PRINT_GRAY = 0xCF49;

    public static final int EMV_SUPPORT_MAG = 0xCF4A;

    public static final int EMV_SUPPORT_IC = 0xCF4B;

    public static final int EMV_SUPPORT_RF = 0xCF4C;

    public static final int EMV_CARD_INFO = 0xCF4D;

    public static final int EMV_TRANSTYPE = 0xCF4E;

    public static final int EMV_REQUEST_AMT_POSTION = 0xCF4F;

    public static final int EMV_IS_ECASH_ENABLE = 0xCF50;

    public static final int EMV_IS_SM_ENABLE = 0xCF51;

    public static final int EMV_IS_FORCE_OLINE = 0xCF52;

    public static final int EMV_EMV_FLOW = 0xCF53;

    public static final int EMV_SLOT_TYPE = 0xCF54;

    public static final int EMV_TAG_LIST = 0xCF55;

    public static final int EMV_TLV_DATA = 0xCF56;

    public static final int EMV_AMT = 0xCF57;

    public static final int EMV_APP_INDEX = 0xCF58;

    public static final int EMV_PIN = 0xCF59;

    /**
     * EMV_CONFIRM (0xCF5B) is declared before EMV_RES (0xCF5A), but the two values are still
     * distinct.
     */
    public static final int EMV_CONFIRM = 0xCF5B;

    public static final int EMV_RES = 0xCF5A;

    public static final int EMV_ONLINE_RES = 0xCF5C;

    public static final int EMV_RESPCODE = 0xCF5D;

    public static final int EMV_ICC55 = 0xCF5E;

    public static final int EMV_OPT_FLAG = 0xCF5F;

    public static final int EMV_AID_REC = 0xCF60;

    public static final int EMV_CAPK = 0xCF61;

    public static final int EMV_AID_PAR_STATUS = 0xCF62;

    public static final int SERIALPORT_BORDERATE = 0xCF63;

    public static final int SERIALPORT_DATABITS = 0xCF64;

    public static final int SERIALPORT_PARTITY = 0xCF65;

    public static final int SERIALPORT_STOPBITS = 0xCF66;

    public static final int SERIALPORT_RW_DATA = 0xCF67;

    /**
     * ETU_DATA (0xCF68) and ART_DATA (0xCF6A) skip 0xCF69, which no constant in this class takes.
     */
    public static final int ETU_DATA = 0xCF68;

    public static final int ART_DATA = 0xCF6A;

    public static final int OLD_PSW = 0xCF6B;

    public static final int NEW_PSW = 0xCF6C;

    public static final int CARD_TOTAL_PSW = 0xCF6D;

    public static final int READ_WRITE_DATA_OFFSET_ADDR = 0xCF6E;

    public static final int READ_DATA_LEN = 0xCF6F;

    /**
     * READ_WRITE_DATA holds the highest value in this class, 0xCF70.
     */
    public static final int READ_WRITE_DATA = 0xCF70;

}
