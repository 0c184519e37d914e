// Stand-in for the platform library's per-topic file log.
package com.pelnelio.java.utils.log;

import com.pelnelio.java.utils.enums.Severity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends "yyyy-MM-dd HH:mm:ss.SSS SEVERITY [topic] message" lines, followed by the stack trace of
 * a throwable, to the control's file while the control has logging enabled. The control is asked
 * on every message.
 */
public class TopicLog {
	private final ITopicLogControl control;
	private final String topic;

	public TopicLog(ITopicLogControl control, String topic) {
		this.control = control;
		this.topic = topic;
	}

	public synchronized void log(Severity severity, String message, Throwable t) {
		if (!control.isLoggingEnabled()) return;
		File f = control.logFile();
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8))) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
			pw.println(time + " " + severity + " [" + topic + "] " + message);
			if (t != null) t.printStackTrace(pw);
		} catch (IOException e) {
			Log.warning("Cannot write log " + f, e);
		}
	}
}
