/*
 * Byte constants for the instruction protocol: each *_TYPE value fills a frame's type byte, and
 * the other values fill its command byte. InstructionLayer places these first and second in the
 * array it builds. A command byte only has meaning under its type, so the same value recurs across
 * groups, and several type constants share 0x6C. InstructionLayer.getPriorityForType switches on
 * the magnetic, IC, RF, PINPAD and 0x6C type values to tag each task's priority.
 */
package com.android.topwise.mposusdk.protocol;

/**
 * @Description 指令类型代码定义
 **/
public class InsCodeDef {

    //获取内置设备信息
    public static final byte MACHINE_INFO_TYPE = (byte) 0xE1;

    /**
     * 获取设备SN号
     */
    public static final byte GET_MACHINE_INFO = 0x01;

    /**
     * Device commands. getPriorityForType checks the command only under type 0x6C, so
     * GET_MACHINE_INFO (0x01) is tagged HIGH there but stays DEFAULT when sent under
     * MACHINE_INFO_TYPE (0xE1).
     */
    public final static byte BLE_SET_NAME = 0x12;//设置蓝牙名
    public final static byte DEVICE_REBOOT = 0x0A;    //设备重启
    /**
     * The (byte) cast is needed because 0xE2 exceeds 127; the stored value is -30, and a switch on
     * the int type sees that sign-extended value.
     */
    public final static byte DEVICE_UPDATE = (byte)0xE2;    //设备更新
    public final static byte SET_MACHINE_INFO = 0x03;    //设置客户端信息
    public final static byte CLIENT_VER_INFO = (byte)0xA1;    //获取客户端产品信息
    public final static byte GET_CLIENT_VER_INFO = 0x19;    //获取客户端产品信息
    public final static byte DEVICE_UPDATE_CMD = (byte)0xFA;    //设备更新

    //磁条卡相关命令
    public static final byte MAGCARD_TYPE = 0x68;
    /**
     * Magnetic stripe commands for MAGCARD_TYPE (0x68); getPriorityForType tags every command of
     * that type DEFAULT.
     */
    public static final byte MAGCARD_SEARCH = 0x00;    //刷卡
    public static final byte MAGCARD_SEARCH_ENCRYPT_CARD = 0x01;    //加密刷卡
    public static final byte MAGCARD_STOP_SEARCH = 0x02;    //关闭刷卡
    public static final byte MAGCARD_CANCEL = 0x03;    //取消刷卡
    public static final byte MAGCARD_START = 0x04;    //开启刷卡
    public static final byte MAGCARD_READ = 0x05;    //读取刷卡结果
    public static final byte MAGCARD_READ_ENCRYPT = 0x06;    //读取加密刷卡结果
    public static final byte MAGCARD_READ_UNION_ENCRYPT = 0x07;    //读取联合加密刷卡结果

    //IC卡相关命令
    public static final byte ICCARD_TYPE = 0x64;

    /**
     * CPU card command bytes; CPUCARD_CLOSE equalling ICCARD_TYPE (0x64) causes no clash, since
     * type and command sit in separate frame bytes.
     */
    public static final byte CPUCARD_OPEN = 0x00;
    public static final byte CPUCARD_CHANGE_PWD = 0x65; //ic卡模块摆渡指令标识
    public static final byte CPUCARD_CLOSE = 0x64;
    public static final byte CPUCARD_READ_DATA = 0x66;
    public static final byte CPUCARD_WRITE_DATA = 0x67;

    public static final byte CPUCARD_OPEN_ATR = 0x00;    //上电
    public static final byte CPUCARD_TYPW = 0x00;

    /**
     * IC card commands 0x01 to 0x06 for ICCARD_TYPE (0x64), all tagged DEFAULT.
     */
    public static final byte ICCARD_OPEN = 0X01;
    public static final byte ICCARD_CLOSE = 0X02;
    public static final byte ICCARD_RESET = 0X03;
    public static final byte ICCARD_SHUT_DOWN = 0X04;    //下电
    public static final byte ICCARD_GET_STATUS = 0X05;
    public static final byte ICCARD_APDU = 0X06;

    //RF卡相关命令
    public static final byte RFCARD_TYPE = 0x66;
    /**
     * RF card commands for RFCARD_TYPE (0x66), the one type that getPriorityForType tags HIGH
     * whatever the command.
     */
    public static final byte RFCARD_OPEN = 0x01;
    public static final byte RFCARD_COLSE = 0x02;
    public static final byte RFCARD_GET_STATUS = 0x03;
    public static final byte RFCARD_RESET = 0x04;
    public static final byte RFCARD_APDU = 0x05;
    public static final byte RFCARD_SHUT_DOWN = 0x06;
    public static final byte RFCARD_AUTH = 0x07;
    public static final byte RFCARD_READ_DATA = 0x08;
    public static final byte RFCARD_WRITE_DATA = 0x09;
    public static final byte RFCARD_ADD_VALUE = 0x0a;
    public static final byte RFCARD_REDUCE_VALUE = 0x0b;
    public static final byte RFCARD_GET_CARD_CODE = 0x0f;

    //PINPAD相关命令
    public static final byte PINPAD_TYPE = 0x62;
    /**
     * PINPAD commands for PINPAD_TYPE (0x62), all tagged DEFAULT; names with equal values, such as
     * PINPAD_LOAD_KEY and PINPAD_GET_MAC at 0x0E, build identical frames.
     */
    public static final byte PINPAD_OPEN = 0x01;
    public static final byte PINPAD_CLOSE = 0x02;
    public static final byte PINPAD_GET_CMD = 0x03;

    public static final byte PINPAD_LOAD_KEY = 0x0e;

    public static final byte PINPAD_LOAD_KEY_CIP = 0x0f;
    public static final byte PINPAD_GET_MAC = 0x0E;
    public static final byte PINPAD_CHECK_KEY = 0x0c;
    public static final byte PINPAD_LOAD_KEK = 0x0d;
    public static final byte PINPAD_GET_PINBLOCK = 0x06;
    public static final byte PINPAD_DISPLAY_INFO = 0x22;
    public static final byte PINPAD_DL_PINBLOCK_INFO = 0x05;
    public static final byte PINPAD_GET_RANDOM = (byte)0xE1;
    public static final byte PINPAD_ENCRYPT_TRACK = 0x14;

    public static final byte PINPAD_INPUT_PIN     = 0x1C;
    public static final byte PINPAD_LOAD_ENCRYPT_KEYS   = 0x21;

    public static final byte PINPAD_LOAD_HAS_KEY        = 0x13;

    public static final byte PINPAD_TDK_ENC            = 0x14;

    public static final byte PINPAD_LOAD_TYPE          = (byte)0xA1;    //PINPAD封装新增指令
    public static final byte PINPAD_LOAD_WKEY          = 0x0A;    //PINPAD封装新增指令

    /**
     * 0x6C is shared with the buzzer, trigger, LED, system and manager types, so
     * getPriorityForType handles all of them in its TRIGGER_TYPE case.
     */
    public static final byte EMV_DUKPT_KSN_TYPE        = 0x6C;
    public static final byte EMV_DUKPT_KSN_CMD         = 0x0D;

    /**
     * 0x1B is not a case in getPriorityForType, so a frame with it as the type byte is tagged
     * DEFAULT.
     */
    public static final byte CANCEL_COMM               = 0X1B;

    public static final byte BUZZER_TYPE               = 0x6C;
    public static final byte BUZZER_OPEN               = 0X04;    //蜂鸣器

    /**
     * Under 0x6C only command 0x01 is raised to HIGH; TRIGGER_CLEAN (0x02) and TRIGGER_OPEN (0x05)
     * stay DEFAULT.
     */
    public static final byte TRIGGER_TYPE              = 0x6C;
    public static final byte TRIGGER_CLEAN             = 0x02;
    public static final byte TRIGGER_OPEN              = 0x05;

    public static final byte LED_TYPE                  = 0x6C;
    public static final byte LED_OPEN                  = 0X06; //LED灯

    public static final byte SYSTEM_TYPE               = 0x6C;

    public static final byte BLE_MANAGER               = 0x6C;
    public static final byte DEVICE_MANAGER            = 0x6C;

    //emv
    public static final byte EMV_SEARCHCARD_TYPE     = (byte) 0xB1; //低功耗查找卡
    /**
     * 0xB1 is stored as -79 and matches no case in getPriorityForType, so every EMV frame is
     * tagged DEFAULT.
     */
    public static final byte EMV_SEARCHCARD_CMD      = 0x01;
    public static final byte EMV_PBOC_CHECKCARD_TYPE = (byte) 0xB1;
    /**
     * EMV_PBOC_CHECKCARD and EMV_SEARCHCARD share both bytes (0xB1, 0x01), so either name builds
     * the same frame. The transact and second-auth pairs (0x02) do the same, as do the
     * notification and end pairs (0x04).
     */
    public static final byte EMV_PBOC_CHECKCARD_CMD  = 0x01;

    public static final byte EMV_TRANSACT_TYPE = (byte) 0xB1;
    public static final byte EMV_TRANSACT_CMD  = 0x02;

    public static final byte EMV_SECOND_AUTH_TYPE = (byte) 0xB1;
    public static final byte EMV_SECOND_AUTH_CMD  = 0x02;

    public static final byte EMV_NOTIFICATION_TYPE = (byte) 0xB1;
    public static final byte EMV_NOTIFICATION_CMD  = 0x04;

    public static final byte EMV_UPDATE_CAPK_TYPE = (byte) 0xB1;
    public static final byte EMV_UPDATE_CAPK_CMD  = 0x05;
    public static final byte EMV_UPDATE_AID_TYPE  = (byte) 0xB1;
    public static final byte EMV_UPDATE_AID_CMD   = 0x06;
    public static final byte EMV_END_TYPE         = (byte) 0xB1;
    public static final byte EMV_END_CMD          = 0x04;
    public static final byte EMV_READ_TLV_TYPE    = (byte) 0xB1;
    public static final byte EMV_READ_TLV_CMD     = 0x07;

    /**
     * These are decimal, 40 to 56 (0x28 to 0x38); EMV_SET_TLV (0x2F) and EMV_PARSE_TLV (0x30) fill
     * 47 and 48 inside that run.
     */
    public static final byte EMV_READ_KERNEL_DATA  = 46;
    public static final byte EMV_CLEAR_KERNEL_DATA = 45;
    public static final byte EMV_ABORT_PBOC        = 44;
    public static final byte EMV_END_PBOC          = 43;
    public static final byte EMV_PROCESS_PBOC      = 42;
    public static final byte EMV_PBOC_CHECKCARD    = 40;

    public static final byte EMV_PBOC_CANCEL_CHECKCARD = 41;
    public static final byte EMV_SET_TLV     = 0x2F;
    public static final byte EMV_PARSE_TLV   = 0x30;
    public static final byte EMV_IMPORT_AMOUNT = 49;
    public static final byte EMV_IMPORT_AID_SELECT_RES = 50;
    public static final byte EMV_IMPORT_PIN = 51;
    public static final byte EMV_IMPORT_USER_AUTH_RES = 52;
    public static final byte EMV_IMPORT_CONFIRM_CARD_INFO_RES = 53;
    public static final byte EMV_IMPORT_MSG_CONFIRM_RES = 54;
    public static final byte EMV_IMPORT_ECASH_TIP_CONFIRM_RES = 55;
    public static final byte EMV_IMPORT_ONLINE_RESP = 56;
}
