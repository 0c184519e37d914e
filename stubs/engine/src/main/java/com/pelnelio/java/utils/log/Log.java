// Stand-in for the platform library's global log.
package com.pelnelio.java.utils.log;

import com.pelnelio.java.utils.enums.Severity;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands messages to java.util.logging under the logger "com.pelnelio".
 */
public final class Log {
	private static final Logger LOGGER = Logger.getLogger("com.pelnelio");

	private Log() {
	}

	public static void log(Severity severity, String message, Throwable t) {
		Level level = severity == Severity.ERROR ? Level.SEVERE : severity == Severity.WARNING ? Level.WARNING : Level.INFO;
		LOGGER.log(level, message, t);
	}

	public static void info(String message) {
		log(Severity.INFO, message, null);
	}

	public static void info(String message, Throwable t) {
		log(Severity.INFO, message, t);
	}

	public static void warning(String message) {
		log(Severity.WARNING, message, null);
	}

	public static void warning(String message, Throwable t) {
		log(Severity.WARNING, message, t);
	}
}
