package com.symevan.tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a hex string of BER-TLV elements (EMV tags such as 9F26, 5A, 57) into a flat list.
 * Constructed tags are kept whole, not opened. Parsing stops at the first element that does not
 * fit in the data, and at 00 or FF padding between elements.
 */
public final class TlvUtils {

	private TlvUtils() {
	}

	public static List builderTlvList(String hexString) {
		List<Tlv> list = new ArrayList<Tlv>();
		if (hexString == null) {
			return list;
		}
		String hex = hexString.replaceAll(" ", "").toUpperCase();
		int pos = 0;
		while (pos + 4 <= hex.length()) {
			String first = hex.substring(pos, pos + 2);
			if ("00".equals(first) || "FF".equals(first)) {
				pos += 2;
				continue;
			}
			String tag = getTag(hex, pos);
			if (tag == null) {
				break;
			}
			pos += tag.length();
			LPosition lp = getLengthAndPosition(hex, pos);
			if (lp == null) {
				break;
			}
			int end = lp.get_position() + lp.get_vL() * 2;
			if (end > hex.length()) {
				break;
			}
			list.add(new Tlv(tag, lp.get_vL(), hex.substring(lp.get_position(), end)));
			pos = end;
		}
		return list;
	}

	/**
	 * A tag whose first byte has the low five bits set goes on while bit 8 of the next byte is
	 * set.
	 */
	private static String getTag(String hex, int pos) {
		int b = Integer.parseInt(hex.substring(pos, pos + 2), 16);
		int end = pos + 2;
		if ((b & 0x1f) == 0x1f) {
			do {
				if (end + 2 > hex.length()) {
					return null;
				}
				b = Integer.parseInt(hex.substring(end, end + 2), 16);
				end += 2;
			} while ((b & 0x80) == 0x80);
		}
		return hex.substring(pos, end);
	}

	/**
	 * Short form (one byte below 0x80) or long form (0x81..0x84 followed by that many bytes).
	 */
	private static LPosition getLengthAndPosition(String hex, int pos) {
		if (pos + 2 > hex.length()) {
			return null;
		}
		int b = Integer.parseInt(hex.substring(pos, pos + 2), 16);
		if ((b & 0x80) == 0) {
			return new LPosition(b, pos + 2);
		}
		int n = b & 0x7f;
		if (n == 0 || n > 4 || pos + 2 + n * 2 > hex.length()) {
			return null;
		}
		int len = Integer.parseInt(hex.substring(pos + 2, pos + 2 + n * 2), 16);
		return new LPosition(len, pos + 2 + n * 2);
	}
}
