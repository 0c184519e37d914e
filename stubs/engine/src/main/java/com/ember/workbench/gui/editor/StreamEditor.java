// Stand-in for the analyzer's editor of one capture.
package com.ember.workbench.gui.editor;

import ca.odell.glazedlists.EventList;

import com.ember.workbench.core.IStream;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.filter.IFilter;
import com.pelnelio.capture.stream.IInterval;

/** An opened capture: its stream and events, the time shown as zero, how transactions show, the event filter. */
public class StreamEditor
{
    /** What the transaction log shows: groups only, or also the events in no group. */
    public enum TransactionDisplay { GROUPS, GROUPS_AND_UNGROUPED }

    private final IStream stream;
    private final EventList<IEvent> events;
    private volatile IFilter filter;

    public StreamEditor( IStream stream )
    {
        this.stream = stream;
        events = stream.cache().createInterval( IInterval.IntervalType.MAIN, Long.MIN_VALUE, Long.MAX_VALUE, null ).eventList();
    }

    public IStream getStream() { return stream; }

    /** @return all events of the stream, in time order */
    public EventList<IEvent> events() { return events; }

    /** @return the time shown as zero: the capture's start */
    public long anchorTime() { return 0; }

    public TransactionDisplay transactionDisplay() { return TransactionDisplay.GROUPS_AND_UNGROUPED; }

    /** @return the event filter, or null for none */
    public IFilter filter() { return filter; }

    public void setFilter( IFilter f ) { filter = f; }
}
