// Stand-in for the platform library's switch and file of a topic log.
package com.pelnelio.java.utils.log;

import java.io.File;

public interface ITopicLogControl {
	String logFilePath();

	boolean isLoggingEnabled();

	/** The file the log appends to; the path as given unless an implementation resolves it. */
	default File logFile() {
		return new File(logFilePath());
	}
}
