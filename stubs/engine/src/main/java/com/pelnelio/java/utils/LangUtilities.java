// Stand-in for the platform library's language helpers.
package com.pelnelio.java.utils;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;

public final class LangUtilities {
	private LangUtilities() {
	}

	public static boolean isOneBitSet(int value) {
		return Integer.bitCount(value) == 1;
	}

	/** Decimal, or hexadecimal after 0x; surrounding blanks are ignored. */
	public static int parseInt(String s) {
		String t = s.trim();
		if (t.startsWith("0x") || t.startsWith("0X")) return Integer.parseInt(t.substring(2), 16);
		return Integer.parseInt(t);
	}

	/**
	 * Hex text, two digits a byte, e.g. "0A 1b", "0x0A,0x1B" or "0A1B": blanks, commas and colons
	 * separate, 0x prefixes are dropped. An odd digit count or a non-hex digit throws ParseException.
	 */
	public static byte[] parseBytes(String s) throws ParseException {
		StringBuilder hex = new StringBuilder();
		for (String tok : s.trim().split("[\\s,:]+"))
			hex.append(tok.startsWith("0x") || tok.startsWith("0X") ? tok.substring(2) : tok);
		if (hex.length() % 2 != 0) throw new ParseException("Odd hex digit count: " + s, hex.length());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < hex.length(); i += 2) {
			if (Character.digit(hex.charAt(i), 16) < 0 || Character.digit(hex.charAt(i + 1), 16) < 0)
				throw new ParseException("Not a hex byte: " + hex.substring(i, i + 2), i);
			out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return out.toByteArray();
	}
}
