// Stand-in for the platform library's text helpers.
package com.pelnelio.java.utils;

import java.util.Arrays;

public class TextUtils {
	/**
	 * A value as text for people: "null", bytes as spaced hex ("0A FF"), arrays by element, else
	 * toString().
	 */
	public static String print(Object value) {
		if (value instanceof byte[]) {
			StringBuilder sb = new StringBuilder();

			for (byte b : (byte[]) value) {
				sb.append (sb.length() == 0 ? "" : " ").append (String.format ("%02X", b & 0xFF));
			}

			return sb.toString();
		}

		if (value instanceof Object[]) {
			return Arrays.deepToString ((Object[]) value);
		}

		return String.valueOf (value);
	}
}
