// Stand-in for the platform library's time formats.
package com.pelnelio.java.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Times and durations in microseconds, rates in packets per second.
 */
public class Time {
	private static final DateTimeFormatter UTC_MICROS =
			DateTimeFormatter.ofPattern ("yyyy-MM-dd HH:mm:ss.SSSSSS").withZone (ZoneOffset.UTC);
	private static final DateTimeFormatter CLOCK_MILLIS =
			DateTimeFormatter.ofPattern ("HH:mm:ss.SSS").withZone (ZoneId.systemDefault());

	public enum Format {
		/** Seconds of a microsecond offset, trailing zeros dropped: "1.25". */
		MICROSECOND_SHORT,
		/** Local clock time of milliseconds since the epoch: "13:04:05.250". */
		REAL_TIME;

		public boolean isRealTime() {
			return this == REAL_TIME;
		}
	}

	/** UTC date and time of microseconds since the epoch: "2024-05-01 12:00:00.000250". */
	public static String formatMicrosecondTime(long us) {
		return UTC_MICROS.format (Instant.ofEpochSecond (Math.floorDiv (us, 1000000L), Math.floorMod (us, 1000000L) * 1000L));
	}

	/** Seconds with six decimals: "-1.500000". */
	public static String formatMicrosecondDuration(long us) {
		String sign = us < 0 ? "-" : "";
		long a = Math.abs (us);
		return String.format (Locale.ROOT, "%s%d.%06d", sign, a / 1000000L, a % 1000000L);
	}

	public static String format(long t, Format format) {
		if (format.isRealTime()) {
			return CLOCK_MILLIS.format (Instant.ofEpochMilli (t));
		}

		String s = formatMicrosecondDuration (t).replaceAll ("0+$", "");
		return s.endsWith (".") ? s.substring (0, s.length() - 1) : s;
	}

	/** "12.5 p/s", "3.2k p/s" from 1000 on, "- p/s" when there is no rate (NaN). */
	public static String formatPacketRate(double pps) {
		if (Double.isNaN (pps) || Double.isInfinite (pps)) {
			return "- p/s";
		}

		return pps >= 1000 ? String.format (Locale.ROOT, "%.1fk p/s", pps / 1000)
				: String.format (Locale.ROOT, "%.1f p/s", pps);
	}
}
