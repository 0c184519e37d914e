/*
 * Caches three connectivity-log preferences in static fields, loaded when the class initializes
 * and reloaded by refresh. The real logger's log control reads the cached enabled flag and path,
 * so preference changes take effect only after refresh is called. A second, no-op logger does
 * nothing and reports itself disabled.
 */
package com.pelnelio.na.connection;

import com.pelnelio.java.utils.enums.Severity;
import com.pelnelio.java.utils.log.ITopicLogControl;
import com.pelnelio.java.utils.log.TopicLog;
import com.pelnelio.na.NaPreference;
import com.pelnelio.pti.adapter.IConnectivityLogger;
import com.pelnelio.ss.platform.api.rcp.core.ITopicLogControlEclipse;

public class ConnectivityLog {
	private static boolean loggingEnabled;
	private static String logFilePath;
	private static int bpsPeriod;

	static {
		refresh();
	}

	/**
	 * Static initializers run in source order, so this field must stay above connectivityLogger;
	 * otherwise the TopicLog there would receive null.
	 */
	static private ITopicLogControl logControl = new ITopicLogControlEclipse() {

		@Override
		public String logFilePath() {
			return logFilePath;
		}

		@Override
		public boolean isLoggingEnabled() {
			return loggingEnabled;
		}
	};

	public static void refresh() {
		loggingEnabled = NaPreference.CONNECTIVITY_LOG_ENABLED.boolValue();
		logFilePath = NaPreference.CONNECTIVITY_LOG.stringValue();
		bpsPeriod = NaPreference.CONNECTIVITY_LOG_BPS_PERIOD.intValue();
	}

	public static int bpsPeriodMs() {
		return bpsPeriod;
	}

	static private IConnectivityLogger connectivityLogger = new IConnectivityLogger() {
		private final TopicLog log = new TopicLog(logControl, "Connectivity");

		@Override
		public void log(Severity severity, String message, Throwable throwable) {
			log.log(severity, message, throwable);
		}

		@Override
		public int bpsRecordPeriodMs() {
			return bpsPeriod;
		}

		@Override
		public boolean isEnabled() {
			// This reports true whatever the preference says; the preference reaches TopicLog only
			// through logControl's isLoggingEnabled.
			return true;
		}
	};

	public static IConnectivityLogger logger() {
		return connectivityLogger;
	}

	static private IConnectivityLogger nullLogger = new IConnectivityLogger() {

		@Override
		public void log(Severity severity, String message, Throwable throwable) {

		}

		@Override
		public boolean isEnabled() {
			return false;
		}

		@Override
		public int bpsRecordPeriodMs() {
			// The no-op logger reports a period of 0 alongside isEnabled false.
			return 0;
		}
	};

	public static IConnectivityLogger nullLogger() {
		return nullLogger;
	}

}
