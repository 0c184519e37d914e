/*
 * Writes the CPU usage debug events of a stream editor as CSV rows, one row per loop sample that
 * falls inside a time window the user chooses. export reads the preference-backed options and
 * takes the read lock on the exported event list. It then writes a title line and a header, and
 * passes every CPU usage event to writeEvent, which expands the event's indexed loop counts into
 * timed rows. A finally block releases the lock and disposes the export list.
 */
package com.pelnelio.na.export;

import ca.odell.glazedlists.EventList;

import com.ember.workbench.EmberWorkbench;
import com.ember.workbench.decoder.debug.CpuUsageDecoder;
import com.ember.workbench.export.Exporter;
import com.ember.workbench.export.IStreamExporter;
import com.ember.workbench.gui.editor.StreamEditor;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.core.util.IUserOption;
import com.pelnelio.core.util.PreferenceBackedOption;
import com.pelnelio.java.utils.preferences.IPreferences;
import com.pelnelio.java.utils.preferences.IUserPreference;
import com.pelnelio.pti.debugchannel.DebugMessageType;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class CpuUsageExporter implements IStreamExporter {

  enum Opt implements IUserPreference {

    START_TIME("Select second at which to start exporting data",      "0"),
    END_TIME("Select second at which to stop exporting data",         "5"),
    TITLE("Select a title for the data.",                             "Cpu Usage Data");

    private final String def;
    private final String description;

    Opt(String descr, String defaultValue) {
      def = defaultValue;
      description = descr;
    }

    @Override public boolean defaultBoolValue() { return false; }
    @Override public int defaultIntValue() { return 0; }
    @Override public String defaultStringValue() { return def; }
    @Override public IPreferences preferenceStore() { return EmberWorkbench.preferences(); }
    @Override public IUserPreference.Type type() { return Type.STRING; }
    @Override public IUserOption createUserOption() {
      return new PreferenceBackedOption(this, description);
    }
  }

  private final IUserOption startTime = Opt.START_TIME.createUserOption();
  private final IUserOption endTime = Opt.END_TIME.createUserOption();
  private final IUserOption title = Opt.TITLE.createUserOption();
  
  
  public CpuUsageExporter() { }

  @Override
  public void export(final StreamEditor stream, File outputFile, boolean applyEventFilters) throws IOException {
    // Both bounds are parsed before the lock is taken, so a non-numeric option value throws
    // NumberFormatException without leaving the lock held.
    double startTime = Double.parseDouble(this.startTime.stringValue());
    double endTime = Double.parseDouble(this.endTime.stringValue());
    EventList<IEvent> eventList = Exporter.eventList(stream, applyEventFilters);

    eventList.getReadWriteLock().readLock().lock();
    try {
      try (PrintWriter pw = new PrintWriter(outputFile)) {
        // Write the document title
        pw.print(title.stringValue()+" ["+startTime+" - "+endTime+"]");
        pw.println();
        
        // Write the Column titles
        pw.print("Node,Time,%Usage,Loops,Baseline");
        pw.println();
        // Write the events
        for (IEvent e: eventList) {
          if (e.type().doNotSave())
            continue;
          if (e.type().isDebugMessageType(DebugMessageType.CPU_USAGE)) {
            writeEvent(pw, e, startTime, endTime);
          }
        }
      }
    } finally {
      eventList.getReadWriteLock().readLock().unlock();
      Exporter.disposeExportEventList(stream, applyEventFilters);
    }
  }

  @Override
  public boolean requiresOutputFile() { return true; }

  @Override
  public boolean supportsFiltering() { return true; }

  @Override
  public IUserOption[] userOptions() {
    List<IUserOption> options = new ArrayList<>();
    options.add(startTime);
    options.add(endTime);
    options.add(title);
    return options.toArray(new IUserOption[0]);
  }


  /**
   * For example, with four loop subkeys and an event time of 10.0 s, rows are written for 10.0
   * minus 4, 3, 2 and 1 PERIODs, each only if it lies inside the inclusive range from startTime to
   * endTime.
   */
  private void writeEvent(PrintWriter pw, IEvent event, double startTime, double endTime) {
    int numSamples = 0;
    String nodeName = Event.getOriginatorId(event);
    int baseline = event.data().getInt(EventKey.FRAME_USAGE, CpuUsageDecoder.BASELINE);
    // Counts the subkeys with the LOOPS prefix; the loop below then reads LOOPS+0 up to
    // LOOPS+(count-1), so the indices are expected to run from zero without gaps.
    for (String key: event.data().subkeys(EventKey.FRAME_USAGE)) {
      if (key.startsWith(CpuUsageDecoder.LOOPS))
        numSamples ++;
    }
    
    // Converts the event start time to seconds by dividing by one million, to match the seconds
    // the user enters for the window.
    double now = event.startTime() / 1000000.0;

    for (int i = 0; i < numSamples; i++) {
      String loopKey = CpuUsageDecoder.LOOPS + i;
      int loops = event.data().getInt(EventKey.FRAME_USAGE, loopKey);
      // i - numSamples is always negative, so every sample lies before the event time, and the
      // last one is exactly one PERIOD earlier.
      Double time = now + (i - numSamples)*CpuUsageDecoder.PERIOD;
      
      if (startTime <= time && endTime >= time) {
        pw.print(nodeName); 
        pw.print(",");
        pw.print(Double.toString(time));
        pw.print(",");
        // Usage is the share of the baseline loop count not reached: 750 loops against a baseline
        // of 1000 gives (1 - 0.75) * 100 = 25.0. The division is in double, so a baseline of 0
        // yields an infinite or NaN value instead of an exception.
        pw.print(Double.toString((1.0 - (double)loops/baseline)*100.0));
        pw.print(",");
        pw.print(Integer.toString(loops));
        pw.print(",");
        pw.print(baseline);
        pw.println();
      }
    }
  }
}
