// Stand-in for the adapter library's connectivity logger.
package com.pelnelio.pti.adapter;

import com.pelnelio.java.utils.enums.Severity;

public interface IConnectivityLogger {
	void log(Severity severity, String message, Throwable throwable);

	/** Period in milliseconds between two throughput (bytes per second) records. */
	int bpsRecordPeriodMs();

	boolean isEnabled();
}
