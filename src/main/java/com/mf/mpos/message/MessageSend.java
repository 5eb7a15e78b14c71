package com.mf.mpos.message;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One request frame to the reader.
 *
 * Layout, the mirror of what MessageComm.ReceiveData takes apart:
 * <pre>
 * [0..1]  'M' 'F'
 * [2..3]  length L, 4-digit BCD: the bytes from [4] up to the end of the body
 * [4..5]  command code, high byte first
 * [6]     frame type, REQUEST (a reply carries its own value here)
 * [7]     sequence ID; the reply carries ID + 1 (0x7F wraps to 0x00)
 * [8..]   body (a reply puts its two ASCII result digits here first)
 * [L+4]   ETX 0x03
 * [L+5]   LRC: XOR of every byte from [2] through ETX
 * </pre>
 * Variable fields (AddLL) are a 2-byte BCD length followed by the data, which is what
 * MessageRecv.readLLByte reads back.
 */
public class MessageSend {
	/** Sequence ID of the last frame built; MessageComm matches replies against it. */
	public static byte ID = 0;

	static final byte REQUEST = 0x00;
	static final byte ETX = 0x03;

	int cmd;
	ByteArrayOutputStream body = new ByteArrayOutputStream();

	public MessageSend(int cmd) {
		this.cmd = cmd;
	}

	public void Add(byte b) {
		body.write(b);
	}

	public void Add(byte[] b) {
		if (b != null) {
			body.write(b, 0, b.length);
		}
	}

	/**
	 * Adds exactly len bytes: b is cut or padded with zeros to that size.
	 */
	public void Add(byte[] b, int len) {
		for (int i = 0; i < len; i++) {
			body.write(b != null && i < b.length ? b[i] : 0);
		}
	}

	/** Adds the text as GBK bytes, with no length in front. */
	public void Add(String s) {
		Add(toBytes(s));
	}

	public void AddLL(byte[] b) {
		int len = b == null ? 0 : b.length;
		body.write(int2bcd(len / 100));
		body.write(int2bcd(len % 100));
		Add(b);
	}

	public void AddLL(String s) {
		AddLL(toBytes(s));
	}

	static byte[] toBytes(String s) {
		if (s == null) {
			return new byte[0];
		}
		try {
			return s.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	static byte int2bcd(int v) {
		return (byte) (((v / 10) << 4) | (v % 10));
	}

	/**
	 * Takes the next sequence ID and writes the whole frame into buf.
	 *
	 * @return the frame length
	 */
	public int createPacket(byte[] buf) {
		ID = (byte) ((ID + 1) & 0x7F);

		byte[] data = body.toByteArray();
		int l = 4 + data.length; // command(2) + type + ID + body
		int i = 0;
		buf[i++] = 'M';
		buf[i++] = 'F';
		buf[i++] = int2bcd(l / 100);
		buf[i++] = int2bcd(l % 100);
		buf[i++] = (byte) (cmd >> 8);
		buf[i++] = (byte) cmd;
		buf[i++] = REQUEST;
		buf[i++] = ID;
		System.arraycopy(data, 0, buf, i, data.length);
		i += data.length;
		buf[i++] = ETX;
		byte lrc = 0;
		for (int k = 2; k < i; k++) {
			lrc ^= buf[k];
		}
		buf[i++] = lrc;
		return i;
	}
}
