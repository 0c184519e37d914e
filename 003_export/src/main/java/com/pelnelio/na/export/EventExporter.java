/*
 * Writes the events shown in a stream editor's event log as comma-separated text, one line per
 * visible event. export gathers the address extractors, the editor's anchor time and, when it is
 * set, the stream's real time. Holding the event list's read lock, it then passes each event shown
 * in the log to writeEvent. writeEvent fetches seven column texts from EventLogProvider and
 * escapes each one through print.
 */
package com.pelnelio.na.export;

import ca.odell.glazedlists.EventList;

import com.ember.workbench.core.Address;
import com.ember.workbench.core.EventUtil;
import com.ember.workbench.core.IStream;
import com.ember.workbench.export.Exporter;
import com.ember.workbench.export.IStreamExporter;
import com.ember.workbench.gui.editor.EventLogProvider;
import com.ember.workbench.gui.editor.StreamEditor;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventAddressExtractorContainer;
import com.pelnelio.core.util.IUserOption;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

/**
* Exports NwkStream events as in CSV format.
*/
@SuppressWarnings("checkstyle:visibilitymodifier")
public class EventExporter implements IStreamExporter {
  /**
   * Quotes a field that contains a comma, a double quote or a newline, and doubles any embedded
   * quotes, so a"b,c is written as "a""b,c". Other text is written unchanged.
   */
  static void print(PrintWriter pw, String text) {
    if (text.contains(",") || text.contains("\"") || text.contains("\n")) {
      pw.print("\"");

      if (text.contains("\"")) {
	// Pattern.quote makes replaceAll treat the quote character as a literal.
	pw.print(text.replaceAll(Pattern.quote("\""), "\"\""));
      } else {
	pw.print(text);
      }

      pw.print("\"");
    } else {
      pw.print(text);
    }
  }


  /**
   * The separator includes a space after the comma.
   */
  static void sep(PrintWriter pw) {
    pw.print(", ");
  }

  @Override public void export(final StreamEditor editor, File outputFile, boolean applyEventFilters) throws IOException {
    IStream stream = editor.getStream();
    IEventAddressExtractorContainer eec = Address.extractors(stream);
    EventList<IEvent> eventList = Exporter.eventList(editor, applyEventFilters);

    eventList.getReadWriteLock().readLock().lock();
    try {
      try (PrintWriter pw = new PrintWriter(outputFile)) {
	final long anchorTime = editor.anchorTime();
	// Long.MIN_VALUE is passed on when the stream has no real time set.
	long realTime = Long.MIN_VALUE;

	if (stream.info().isRealTimeSet())
	  realTime = stream.info().realTime();

	for (IEvent e: eventList) {
	  // Skip events which shall not be displayed.
	  if (!EventUtil.showInEventLog(e))
	    continue;

	  writeEvent( pw, e, anchorTime, realTime, eec);
	}
      }
    } finally {
      eventList.getReadWriteLock().readLock().unlock();
      Exporter.disposeExportEventList(editor, applyEventFilters);
    }
  }

  /**
   * This exporter offers no options and returns null rather than an empty array.
   */
  @Override public IUserOption[] userOptions() { return null; }
  @Override public boolean requiresOutputFile() { return true; }
  @Override public boolean supportsFiltering() { return true; }

  /**
   * Writes log columns 1 through 7 in order, separated by sep, and ends the line with println.
   */
  private void writeEvent(PrintWriter pw, IEvent e, long anchorTime, long realTime, IEventAddressExtractorContainer eec) {
    // Put the event out.
    print(pw, EventLogProvider.getColumnTextEvent(e, 1, anchorTime, realTime, eec)); sep(pw);
    print(pw, EventLogProvider.getColumnTextEvent(e, 2, anchorTime, realTime, eec)); sep(pw);
    print(pw, EventLogProvider.getColumnTextEvent(e, 3, anchorTime, realTime, eec)); sep(pw);
    print(pw, EventLogProvider.getColumnTextEvent(e, 4, anchorTime, realTime, eec)); sep(pw);
    print(pw, EventLogProvider.getColumnTextEvent(e, 5, anchorTime, realTime, eec)); sep(pw);
    print(pw, EventLogProvider.getColumnTextEvent(e, 6, anchorTime, realTime, eec)); sep(pw);
    print(pw, EventLogProvider.getColumnTextEvent(e, 7, anchorTime, realTime, eec));
    pw.println();
  }
}
