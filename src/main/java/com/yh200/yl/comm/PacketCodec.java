package com.yh200.yl.comm;

import com.yh200.yl.YHEnum.YHCOnstantEnum;

/**
 * Builds request frames and their tag-length-value fields, and holds the progress of an AID or
 * CAPK batch (item count, index in flight, ready flag).
 *
 * Frame layout, requests and replies alike:
 * <pre>
 *   [0]      STX 0x02
 *   [1..2]   length, big-endian: the bytes from [3] to the end of the body (2 + body length)
 *   [3]      command code (YHCOnstantEnum)
 *   [4]      direction: 0x04 request, 0x05 reply
 *   [5..n-3] body: fields of tag (1 byte), length (2 bytes, big-endian), value
 *   [n-2]    XOR of bytes [1..n-3]
 *   [n-1]    ETX 0x03
 * </pre>
 * so a frame is 7 bytes longer than its body.
 */
public class PacketCodec {
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    public static final byte REQUEST = 0x04;
    /** STX and the two length bytes. */
    public static final int HEAD_LENGTH = 3;
    /** Header, command, direction, checksum and ETX. */
    public static final int OVERHEAD = 7;

    private int sequence;
    private int flags;
    private boolean ready;

    /** Number of items in the batch. */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    /** Index of the item whose reply is awaited. */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    /** Marks the batch state as set up, so replies to batch items are taken into account. */
    public void markReady() {
        ready = true;
    }

    public boolean getReady() {
        return ready;
    }

    /** One-byte value: the low 8 bits of value. */
    public static byte[] encodeByte(int value) {
        return new byte[]{(byte) value};
    }

    /** Two-byte big-endian value: the low 16 bits of value. */
    public static byte[] encodeShort(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * One field: tag, 2-byte big-endian length, then the first len bytes of value (zeros where
     * value is shorter or null).
     */
    public static byte[] buildHeaderFrame(byte[] value, int len, byte tag) {
        byte[] field = new byte[3 + len];
        field[0] = tag;
        field[1] = (byte) (len >> 8);
        field[2] = (byte) len;
        if (value != null) {
            System.arraycopy(value, 0, field, 3, Math.min(len, value.length));
        }
        return field;
    }

    /** first followed by second; a null part counts as empty. */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        int firstLength = first == null ? 0 : first.length;
        int secondLength = second == null ? 0 : second.length;
        byte[] result = new byte[firstLength + secondLength];
        if (firstLength > 0) {
            System.arraycopy(first, 0, result, 0, firstLength);
        }
        if (secondLength > 0) {
            System.arraycopy(second, 0, result, firstLength, secondLength);
        }
        return result;
    }

    /** Wraps body (null for none) into a request frame for command. */
    public static byte[] buildCommandFrame(byte[] body, YHCOnstantEnum command) {
        int bodyLength = body == null ? 0 : body.length;
        int length = bodyLength + 2;
        byte[] frame = new byte[bodyLength + OVERHEAD];
        frame[0] = STX;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = command.getValue();
        frame[4] = REQUEST;
        if (bodyLength > 0) {
            System.arraycopy(body, 0, frame, 5, bodyLength);
        }
        frame[frame.length - 2] = checksum(frame, 1, frame.length - 2);
        frame[frame.length - 1] = ETX;
        return frame;
    }

    /** XOR of data[from] up to, not including, data[to]. */
    public static byte checksum(byte[] data, int from, int to) {
        byte xor = 0;
        for (int i = from; i < to; i++) {
            xor ^= data[i];
        }
        return xor;
    }
}
