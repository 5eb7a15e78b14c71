/*
 * Parses BER-style TLV bytes into an ordered map. Each key is a tag's hex string and each value is
 * that tag's value bytes. getTlvInfoMap starts a fresh LinkedHashMap and calls decode. decode uses
 * separateTlv to split off the first element, descends into the value when bit 0x20 of the first
 * tag byte is set, and then recurses on the remaining bytes. separateTlv overwrites the tag,
 * length and value fields on every call, so one instance must not parse on two threads at once.
 */
package com.android.topwise.mposusdk.utils;

import com.android.topwise.mposusdk.log.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class TLVDecode {
	/** treatment indicates that Tag section of the data */
	private byte[] mTagDomain;
	/** treatment indicates that the length of data Length */
	private byte[] mLengthDomain;
	/** treatment indicates that the data Value Field */
	private byte[] mValueDomain;

	private Map<String, byte[]> mTlvInfoMap;

	private final static String TAG = "TLVDecode";

	/**
	 * 根据传入的TLV数据，返回TAG-value MAP
	 */
	public Map<String, byte[]> getTlvInfoMap(byte[] inputTlv) {
		mTlvInfoMap = new LinkedHashMap<String, byte[]>();
		decode(inputTlv);
		return mTlvInfoMap;
	}

	private void decode(byte[] src) {
		if (src == null || src.length < 1) {
			return;
		}
		// A malformed element stops parsing of this slice silently; entries already put stay in
		// the map.
		int separatedLength = separateTlv(src);
		if (separatedLength < 0) {
			return;
		}
		// A constructed tag is stored itself, and its children are also put into the same flat
		// map. A repeated tag keeps its first position in the map but takes the last value seen.
		if ((src[0] & 0x20) == 0x20) {
			decode(mValueDomain);
		}
		if (separatedLength < src.length) {
			byte[] newSrc = new byte[src.length - separatedLength];
			System.arraycopy(src, separatedLength, newSrc, 0, src.length - separatedLength);
			decode(newSrc);
		}
	}

	private int separateTlv(byte[] src) {
		int offset = 0;
		int tlvLength = 0;
		// Low five bits of 0x1F mean a two-byte tag. Tags with three or more bytes are not
		// recognised.
		if ((src[0] & 0x1F) != 0x1F) {
			mTagDomain = new byte[1];
		} else {
			mTagDomain = new byte[2];
		}
		int mLengthDomainLen = 0;
		if (src.length <= mTagDomain.length) {
			return -1;
		}
		if ((src[mTagDomain.length] & 0x80) != 0x80) {
			mLengthDomainLen = 1;
		} else {
			// Long-form length: for example, length bytes 81 C8 give mLengthDomainLen 2 and a
			// length of 0xC8 = 200.
			mLengthDomainLen = (src[mTagDomain.length] & 0x7F) + 1;
		}
		LogUtil.d(TAG, "separateTlv src " + ConvertUtil.bytesToHexString(src));
		LogUtil.d(TAG, "separateTlv mLengthDomainLen " + mLengthDomainLen);
		System.arraycopy(src, offset, mTagDomain, 0, mTagDomain.length);
		offset += mTagDomain.length;
		if (mLengthDomainLen > src.length - offset) {
			return -1;
		}
		if (mLengthDomainLen == 1) {
			mLengthDomain = new byte[mLengthDomainLen];
			System.arraycopy(src, offset, mLengthDomain, 0, mLengthDomainLen);
		} else {
			mLengthDomain = new byte[mLengthDomainLen - 1];
			System.arraycopy(src, offset + 1, mLengthDomain, 0, mLengthDomainLen - 1);
		}
		offset += mLengthDomainLen;
		long parsedLength = 0;
		// The check inside the loop rejects a length larger than the remaining bytes before the
		// value grows further, which keeps the int cast below in range.
		for (byte b : mLengthDomain) {
			parsedLength = (parsedLength << 8) | (b & 0xFF);
			if (parsedLength > src.length - offset) {
				return -1;
			}
		}
		tlvLength = (int) parsedLength;
		mValueDomain = new byte[tlvLength];
		System.arraycopy(src, offset, mValueDomain, 0, tlvLength);
		mTlvInfoMap.put(ConvertUtil.bytesToHexString(mTagDomain), mValueDomain);
		offset += mValueDomain.length;
		LogUtil.d(TAG, "tag: " + ConvertUtil.bytesToHexString(mTagDomain) + "  value: "
				+ ConvertUtil.bytesToHexString(mValueDomain));
		return offset;
	}
}
