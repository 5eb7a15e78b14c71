/*
 * Builds a TLV byte stream in a fixed 65536-byte buffer and also offers hex and boxing helpers.
 * Callers append fields with insertByteArray, each as a two-byte tag, a two-byte big-endian length
 * and the value. getData then copies out the bytes written so far and rewinds index so the buffer
 * can be reused. getInstance returns one shared object, so one build must finish with getData
 * before another build starts on it.
 */
package com.android.topwise.mposusdk.utils;

public class TLVData {

	public byte[] tlvData;

	private int index;

	private static TLVData instance = new TLVData();

	public TLVData() {
		index = 0;
		this.tlvData = new byte[65536];
	}

	public synchronized static TLVData getInstance() {
		if(instance == null)
			instance = new TLVData();
		return instance;
	}

	/**
	 * insert a tag
	 * @param tag
	 * @param data
	 */
	public void insertByteArray(int tag, byte[] data) {
		// A null or empty value writes nothing, so no zero-length field is ever produced. Example:
		// tag 0xCF07 with value {0x3C} appends CF 07 00 01 3C.
		if (data != null && data.length > 0) {
			tlvData[index++] = (byte) (((tag & 0xFF00) >> 8) & 0xff);
			tlvData[index++] = (byte) (tag & 0xff);

			int len = data.length;
			tlvData[index++] = (byte) (((len & 0xFF00) >> 8) & 0xff);
			tlvData[index++] = (byte) (len & 0xff);

			System.arraycopy(data, 0, tlvData, index, len);
			index += len;
		}
	}

	public static byte[] hexString2ByteArray(String hexString)
	{
		if(hexString != null)
		{
			// An odd-length string gets a leading '0', so ABC becomes the bytes 0x0A, 0xBC.
			if(hexString.length()%2!=0)
				hexString = "0"+hexString;
		}
		else
		{
			return null;
		}
		byte[] data = new byte[hexString.length()/2];
		for (int i=0;i< hexString.length()/2;i++)
		{
			char d1 = hexString.charAt(2*i);
			char d2 = hexString.charAt(2*i+1);

			byte b1 = hexChar2Byte(d1);
			byte b2 = hexChar2Byte(d2);

			// A single non-hex character makes the whole result null.
			if (b1 < 0 || b2 < 0)
			{
				return null;
			}
			data[i] = (byte)((b1<<4) + b2);
		}
		return data;
	}
	public static byte hexChar2Byte(char c)
	{
		if (c >= '0' && c <= '9')
		{
			return (byte)(c-'0');
		}
		else if (c >= 'a' && c <= 'f')
		{
			return (byte)(c-'a'+10);
		}
		else if (c >= 'A' && c <= 'F')
		{
			return (byte)(c-'A'+10);
		}
		else
		{
			return -1;
		}
	}

	public byte[] getData() {
		byte[] data;
		if (index <= 0) {
			index = 0;
			data = new byte[0];
		} else {
			data = new byte[index];
			System.arraycopy(tlvData, 0, data, 0, index);
			index = 0;
		}
		return data;
	}

	/**
	 * Converts a primitive byte array to a Byte object array
	 * @param bytesPrim
	 */
	public static Byte[] toObjects(byte[] bytesPrim) {
		if(bytesPrim == null) {
			return null;
		}

		final Byte[] bytes = new Byte[bytesPrim.length];
		int i = 0;
		for (byte b : bytesPrim) {
			bytes[i++] = b;
		}

		return bytes;
	}

	public static byte[] toPrimitives(Byte[] oBytes){
		if(oBytes == null) {
			return null;
		}
		final int dataLength = oBytes.length;
		final byte[] bytes = new byte[dataLength];

		for(int i = 0; i < dataLength; i++){
			// Unboxing a null element here throws NullPointerException.
			bytes[i] = oBytes[i];
		}

		return bytes;
	}

}
