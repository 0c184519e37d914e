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
			return FrameUtil.formatByteArray((byte[]) value);
		}

		if (value instanceof Object[]) {
			return Arrays.deepToString ((Object[]) value);
		}

		return String.valueOf (value);
	}
}
