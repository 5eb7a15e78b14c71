package com.yh200.yl.util;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.yh200.yl.YHEnum.YHCOnstantEnum;
import com.yh200.yl.comm.CallbackRegistry;
import com.yh200.yl.comm.PacketCodec;
import com.yh200.yl.transport.Transport;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Hex text and frame helpers for the reader protocol (frame layout in PacketCodec), and the
 * writing of frames to the transport.
 *
 * The instance made by YHPosManager watches the Bluetooth link through the application context
 * and keeps the callback registry, so that a frame that cannot be sent is reported to the
 * listener waiting for its reply.
 */
public class HexCodec {
    private static final String TAG = "HexCodec";

    /** getField format: the value as text (GBK). */
    public static final int TEXT = 0;
    /** getField format: the value as upper-case hex text. */
    public static final int HEX = 1;
    /** getField format: the value as BCD digits, F nibbles (padding) left out. */
    public static final int BCD = 2;

    private static final String CHARSET = "GBK";

    private static volatile CallbackRegistry callbacks;

    private final Context context;

    public HexCodec(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * Keeps the registry for send failures and tells the transport when the system reports that a
     * remote device's link went down, which is usually sooner than the socket read fails.
     */
    public void init(CallbackRegistry callbacks, final Transport transport) {
        HexCodec.callbacks = callbacks;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    transport.onLinkLost(device.getAddress());
                }
            }
        }, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    }

    /** Upper-case hex text of data, two characters per byte. */
    public static String toHex(byte[] data, int offset, int length) {
        char[] text = new char[length * 2];
        for (int i = 0; i < length; i++) {
            int b = data[offset + i] & 255;
            text[2 * i] = Character.toUpperCase(Character.forDigit(b >> 4, 16));
            text[2 * i + 1] = Character.toUpperCase(Character.forDigit(b & 15, 16));
        }
        return new String(text);
    }

    /**
     * Bytes of hex text, two characters per byte; null for null, odd-length or non-hex text.
     */
    public static byte[] toBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    /**
     * Bytes of caller-supplied hex text, which may contain spaces or line breaks; null when it
     * is null or not hex.
     */
    public static byte[] hexToBytes(String text) {
        if (text == null) {
            return null;
        }
        return toBytes(text.replaceAll("\\s", ""));
    }

    /** True for a whole frame: STX, length matching the size, XOR checksum and ETX. */
    public static boolean isValid(byte[] frame) {
        if (frame == null || frame.length < PacketCodec.OVERHEAD) {
            return false;
        }
        int n = frame.length;
        int length = ((frame[1] & 255) << 8) | (frame[2] & 255);
        return frame[0] == PacketCodec.STX
                && frame[n - 1] == PacketCodec.ETX
                && length == n - PacketCodec.OVERHEAD + 2
                && frame[n - 2] == PacketCodec.checksum(frame, 1, n - 2);
    }

    /**
     * The value of the first field with the given tag in a run of fields (tag, 2-byte length,
     * value), in the given format (TEXT, HEX or BCD); null when data is null, the tag is absent or
     * the fields run past the end.
     */
    public static String getField(byte[] data, byte tag, int format) {
        byte[] value = findField(data, tag);
        if (value == null) {
            return null;
        }
        switch (format) {
            case TEXT:
                try {
                    return new String(value, CHARSET);
                } catch (UnsupportedEncodingException e) {
                    return new String(value);
                }
            case BCD:
                return bcd(value, value.length * 2);
            default:
                return toHex(value, 0, value.length);
        }
    }

    /**
     * The first digits BCD digits of the field with the given tag (F padding nibbles left out);
     * null when the field is absent.
     */
    public static String decodeBcd(byte[] data, byte tag, int digits) {
        byte[] value = findField(data, tag);
        return value == null ? null : bcd(value, digits);
    }

    /**
     * Writes a frame. If it cannot be written, the listener registered for the frame's command
     * gets onError, since no reply will come.
     */
    public static void writeFrame(Transport transport, byte[] frame) {
        try {
            transport.write(frame);
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e.getMessage());
            reportSendFailure(frame, transport.isConnected() ? "发送数据失败" : "设备未连接");
        }
    }

    /**
     * Writes the next frame of an AID or CAPK batch. The batch listener is not in the registry, so
     * a failure is only logged; a lost link is reported by the transport.
     */
    public static void sendFrame(Transport transport, byte[] frame) {
        try {
            transport.write(frame);
        } catch (IOException e) {
            Log.w(TAG, "batch write failed: " + e.getMessage());
        }
    }

    private static byte[] findField(byte[] data, byte tag) {
        if (data == null) {
            return null;
        }
        int pos = 0;
        while (pos + 3 <= data.length) {
            int length = ((data[pos + 1] & 255) << 8) | (data[pos + 2] & 255);
            if (pos + 3 + length > data.length) {
                return null;
            }
            if (data[pos] == tag) {
                byte[] value = new byte[length];
                System.arraycopy(data, pos + 3, value, 0, length);
                return value;
            }
            pos += 3 + length;
        }
        return null;
    }

    private static String bcd(byte[] value, int digits) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < value.length * 2 && text.length() < digits; i++) {
            int nibble = i % 2 == 0 ? (value[i / 2] >> 4) & 15 : value[i / 2] & 15;
            if (nibble != 15) {
                text.append(Character.toUpperCase(Character.forDigit(nibble, 16)));
            }
        }
        return text.toString();
    }

    // Error codes follow the ones CommandHandler uses for the same commands.
    private static void reportSendFailure(byte[] frame, String message) {
        CallbackRegistry registry = callbacks;
        if (registry == null || frame == null || frame.length < PacketCodec.OVERHEAD) {
            return;
        }
        byte command = frame[3];
        if (command == YHCOnstantEnum.MPOS_INFO.getValue()) {
            if (registry.getMPosInfoListener() != null) {
                registry.getMPosInfoListener().onError(2001, message);
            }
        } else if (command == YHCOnstantEnum.LOAD_MAIN_KEY.getValue()) {
            if (registry.getMainKeyListener() != null) {
                registry.getMainKeyListener().onError(2002, message);
            }
        } else if (command == YHCOnstantEnum.LOAD_WORK_KEY.getValue()) {
            byte[] body = new byte[frame.length - PacketCodec.OVERHEAD];
            System.arraycopy(frame, 5, body, 0, body.length);
            String keyType = decodeBcd(body, (byte) 1, 2);
            if ("00".equals(keyType) && registry.getWorkKeyListener() != null) {
                registry.getWorkKeyListener().onError(2003, message);
            } else if ("01".equals(keyType) && registry.getWorkKeyListener2() != null) {
                registry.getWorkKeyListener2().onError(2003, message);
            } else if ("02".equals(keyType) && registry.getWorkKeyListener3() != null) {
                registry.getWorkKeyListener3().onError(2003, message);
            } else if ("03".equals(keyType) && registry.getAWorkKeyListener() != null) {
                registry.getAWorkKeyListener().onError(2011, message);
            }
        } else if (command == YHCOnstantEnum.CARD_INFO.getValue()) {
            if (registry.getCardInfoListener() != null) {
                registry.getCardInfoListener().onError(2005, message);
            }
        } else if (command == YHCOnstantEnum.PINB_LOCK.getValue()) {
            if (registry.getPinblockListener() != null) {
                registry.getPinblockListener().onError(2006, message);
            }
        } else if (command == YHCOnstantEnum.DES3_ENCRYPT.getValue()) {
            if (registry.getDes3EncryptListener() != null) {
                registry.getDes3EncryptListener().onError(2007, message);
            }
        } else if (command == YHCOnstantEnum.CANCEL_TRADE.getValue()) {
            if (registry.getCancelOperateListener() != null) {
                registry.getCancelOperateListener().onError(2008, message);
            }
        } else if (command == YHCOnstantEnum.CURRENT_BATTERY_STATUS.getValue()) {
            if (registry.getMPosElectricityListener() != null) {
                registry.getMPosElectricityListener().onError(2009, message);
            }
        } else if (command == YHCOnstantEnum.DATE_TIME.getValue()) {
            if (registry.getMPosDateTimeListener() != null) {
                registry.getMPosDateTimeListener().onError(2010, message);
            }
        }
    }
}
