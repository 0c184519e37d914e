/*
 * Writes the stream editor's events as transaction-log text, one line for each event that
 * EventUtil.showInTransactionLog accepts under the editor's transaction display setting. export
 * takes the event list, filtered or not according to honorFilter, and holds its read lock for the
 * whole pass. It hands each accepted event to writeTransaction, which prints ten column texts from
 * EventLogProvider.getColumnTextTransaction, separated by EventExporter.sep. Every row gets the
 * same anchor time, real time and address extractors. The finally block releases the lock and
 * disposes of the export list even when opening the file fails.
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

public class TransactionExporter implements IStreamExporter {

    @Override
    public void export(StreamEditor se, File f, boolean honorFilter) throws IOException {
        IStream stream = se.getStream();
        IEventAddressExtractorContainer eec = Address.extractors(stream);
        EventList<IEvent> list = Exporter.eventList(se, honorFilter);
        // The lock is taken before the try so that the finally block only unlocks a lock that is
        // held, and writers that use the list's lock wait until the file is written.
        list.getReadWriteLock().readLock().lock();
        try (PrintWriter pw = new PrintWriter(f)) {
            long anchorTime = se.anchorTime();
            // Long.MIN_VALUE is passed on unchanged when the stream info has no real time set.
            long realTime = Long.MIN_VALUE;
            if (stream.info().isRealTimeSet()) {
                realTime = stream.info().realTime();
            }
            for (IEvent event : list) {
                if (EventUtil.showInTransactionLog(event, se.transactionDisplay())) {
                    writeTransaction(pw, event, anchorTime, realTime, eec);
                }
            }
            pw.flush();
        }
        finally {
            list.getReadWriteLock().readLock().unlock();
            Exporter.disposeExportEventList(se, honorFilter);
        }
    }

    /**
     * Columns are written in order 1 to 10, with a separator after each one except the last and
     * then a line break, so every row has exactly ten fields.
     */
    private void writeTransaction(PrintWriter pw, IEvent group, long anchorTime, long realTime,
                                  IEventAddressExtractorContainer eec) {

        EventExporter.print(pw, EventLogProvider.getColumnTextTransaction(group, 1, anchorTime, realTime, eec));
        EventExporter.sep(pw);

        EventExporter.print(pw, EventLogProvider.getColumnTextTransaction(group, 2, anchorTime, realTime, eec));
        EventExporter.sep(pw);

        EventExporter.print(pw, EventLogProvider.getColumnTextTransaction(group, 3, anchorTime, realTime, eec));
        EventExporter.sep(pw);

        EventExporter.print(pw, EventLogProvider.getColumnTextTransaction(group, 4, anchorTime, realTime, eec));
        EventExporter.sep(pw);

        EventExporter.print(pw, EventLogProvider.getColumnTextTransaction(group, 5, anchorTime, realTime, eec));
        EventExporter.sep(pw);

        EventExporter.print(pw, EventLogProvider.getColumnTextTransaction(group, 6, anchorTime, realTime, eec));
        EventExporter.sep(pw);

        // Empty text in columns 7, 8 and 9 is written as "0", so an empty column 7 becomes the
        // field 0 rather than a blank field; column 10 is written as it comes.
        String s = EventLogProvider.getColumnTextTransaction(group, 7, anchorTime, realTime, eec);
        if (s.length() == 0) {
            s = "0";
        }

        EventExporter.print(pw, s);
        EventExporter.sep(pw);

        s = EventLogProvider.getColumnTextTransaction(group, 8, anchorTime, realTime, eec);
        if (s.length() == 0) {
            s = "0";
        }

        EventExporter.print(pw, s);
        EventExporter.sep(pw);

        s = EventLogProvider.getColumnTextTransaction(group, 9, anchorTime, realTime, eec);

        if (s.length() == 0) {
            s = "0";
        }

        EventExporter.print(pw, s);
        EventExporter.sep(pw);

        s = EventLogProvider.getColumnTextTransaction(group, 10, anchorTime, realTime, eec);
        EventExporter.print(pw, s);

        pw.println();
    }

    @Override
    public boolean requiresOutputFile() {
        return true;
    }

    @Override
    public IUserOption[] userOptions() {
        return null;
    }
    @Override
    public boolean supportsFiltering() {
        return true;
    }
}
