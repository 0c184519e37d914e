/*
 * Writes the savable events of a stream editor as a plain event log. The parser-writer header
 * comes first, then each event in list order through EventUtil.exportEvent. All of this happens
 * while the list's read lock is held; a finally block releases the lock and disposes the export
 * list.
 */
package com.pelnelio.na.export;

import ca.odell.glazedlists.EventList;

import com.ember.workbench.core.EventUtil;
import com.ember.workbench.export.Exporter;
import com.ember.workbench.export.IStreamExporter;
import com.ember.workbench.gui.editor.StreamEditor;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.core.util.IUserOption;
import com.pelnelio.isd_file.EventLogParserWriter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
* Exports NwkStream packets.
*/
@SuppressWarnings("checkstyle:visibilitymodifier")
public class SimpleLogExporter implements IStreamExporter {

  @Override public void export(final StreamEditor stream, File outputFile, boolean applyEventFilters) throws IOException {
    EventList<IEvent> eventList = Exporter.eventList(stream, applyEventFilters);

    eventList.getReadWriteLock().readLock().lock();

    try {
      try (PrintWriter pw = new PrintWriter(outputFile)) {
        EventLogParserWriter.instance().writeHeader(pw);

        // Unlike the CSV and DCF exports, which filter with showInEventLog, this one filters on
        // doNotSave.
        for (IEvent e: eventList) {
          // Skip events which shall not be saved.
          if (e.type().doNotSave())
            continue;

          EventUtil.exportEvent(e, pw);
        }
      }
    } finally {
      eventList.getReadWriteLock().readLock().unlock();
      Exporter.disposeExportEventList(stream, applyEventFilters);
    }
  }

  /**
   * This exporter has no options and returns null rather than an empty array.
   */
  @Override public IUserOption[] userOptions() { return null; }
  @Override public boolean requiresOutputFile() { return true; }
  @Override public boolean supportsFiltering() { return true; }
}
