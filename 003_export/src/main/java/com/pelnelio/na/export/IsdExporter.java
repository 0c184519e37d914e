/*
 * Copies the savable events of a stream editor into ISD storage and writes that storage to a
 * chosen file. export builds temporary storage and appends events to it under the event list's
 * read lock, starting a new internal segment after every configured number of events. It then
 * records the stream info and, if asked, the security profiles. The finally block releases the
 * lock, disposes the export list and then commits the storage to the output file.
 */
package com.pelnelio.na.export;

import ca.odell.glazedlists.EventList;

import com.ember.workbench.EmberWorkbench;
import com.ember.workbench.core.StreamUtil;
import com.ember.workbench.export.Exporter;
import com.ember.workbench.export.IStreamExporter;
import com.ember.workbench.gui.editor.StreamEditor;
import com.ember.workbench.storage.StorageUtil;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.security.SecurityProfile;
import com.pelnelio.core.util.IUserOption;
import com.pelnelio.core.util.PreferenceBackedOption;
import com.pelnelio.isd_file.IWorkbenchStorage;
import com.pelnelio.java.utils.LangUtilities;
import com.pelnelio.java.utils.preferences.IPreferences;
import com.pelnelio.java.utils.preferences.IUserPreference;

import java.io.File;
import java.io.IOException;

/**
 * Writes the events of a stream to an ISD file on disk.
 */
public class IsdExporter implements IStreamExporter {

  enum Opt implements IUserPreference {

    ADD_KEYS("Add decryption keys to exported ISD file",  "true"),
    SEGMENT_COUNT("How many events are stored per internal segment", "5000");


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


  private final IUserOption eventsPerSegment = Opt.SEGMENT_COUNT.createUserOption();
  private final IUserOption addKeys = Opt.ADD_KEYS.createUserOption();


  @Override
  public void export(final StreamEditor stream, File outputFile, boolean applyEventFilters) throws IOException {
    EventList<IEvent> eventList = Exporter.eventList(stream, applyEventFilters);
    // The storage is created before the try block, so a failure here leaves nothing to unlock or
    // commit.
    final IWorkbenchStorage storage = createStorage();

    eventList.getReadWriteLock().readLock().lock();
    try {
      // The segment size must not be zero, because it is the divisor in count % segmentSize.
      final int segmentSize = LangUtilities.parseInt(eventsPerSegment.stringValue());
      int count = 0;
      boolean newSegment = false;

      for (IEvent e: eventList) {
        // Skip events which shall not be exported.
        if (e.type().doNotSave())
          continue;

        storage.appendEvent(e, newSegment);

        count ++;
        // Skipped events are not counted. With the default of 5000, events 5001, 10001 and so on
        // are appended with newSegment true.
        newSegment = (count % segmentSize) == 0;
      }

      // Save the stream info
      StorageUtil.writeStreamInfo(storage, stream.getStream().info());

      // Boolean.parseBoolean accepts "true" in any letter case; any other value skips writing the
      // keys.
      if (Boolean.parseBoolean(addKeys.stringValue())) {
        final SecurityProfile[] profs = StreamUtil.retrieveSecurityProfiles(stream.getStream(), true);
        StorageUtil.writeSecurityProfiles(storage, profs);
      }
    } finally {
      eventList.getReadWriteLock().readLock().unlock();
      Exporter.disposeExportEventList(stream, applyEventFilters);
      // The commit runs after unlocking and even when the loop threw, so whatever was appended is
      // still written. An exception thrown by commit replaces any earlier one.
      commitStorage(storage, outputFile);
    }
  }

  private IWorkbenchStorage createStorage() throws IOException {
    return StorageUtil.tempStorage();
  }

  /**
   * The target file must be set before commit is called.
   */
  private void commitStorage(IWorkbenchStorage storage, File outputFile) throws IOException {
    storage.setFile(outputFile);
    storage.commit();
  }



  @Override public IUserOption[] userOptions() {
    return new IUserOption[] {addKeys, eventsPerSegment};
  }
  
  @Override public boolean supportsFiltering() { return true; }
  @Override public boolean requiresOutputFile() { return true; }
}
