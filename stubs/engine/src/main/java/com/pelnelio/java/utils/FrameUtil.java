// Stand-in for the platform library's byte helpers.
package com.pelnelio.java.utils;

import java.util.HexFormat;

public final class FrameUtil {
	private FrameUtil() {
	}

	/** Upper-case hex, zero-padded to digits: hex(0x1a2, 4) is "01A2". */
	public static String hex(int value, int digits) {
		return String.format("%0" + digits + "X", value);
	}

	/** Writes the 8 bytes of value into b from off, most significant first when msbFirst. */
	public static void longToByteArray(long value, byte[] b, int off, boolean msbFirst) {
		for (int i = 0; i < 8; i++)
			b[off + i] = (byte) (value >>> 8 * (msbFirst ? 7 - i : i));
	}

	/** "0A 1B". */
	public static String formatByteArray(byte[] b) {
		return formatByteArray(b, true);
	}

	public static String formatByteArray(byte[] b, boolean spaces) {
		return formatByteArray(b, 0, b.length, spaces, true);
	}

	/** len bytes from off as two hex digits each, separated by a space when spaces. */
	public static String formatByteArray(byte[] b, int off, int len, boolean spaces, boolean upperCase) {
		HexFormat f = HexFormat.ofDelimiter(spaces ? " " : "");
		return (upperCase ? f.withUpperCase() : f).formatHex(b, off, off + len);
	}
}
