// Stand-in for the capture library's interval of a stream.
package com.pelnelio.capture.stream;

import ca.odell.glazedlists.EventList;

import com.pelnelio.capture.event.IEvent;

/** The events of a stream within a time range, kept up to date as events come. */
public interface IInterval
{
    /** What an interval is used for. */
    enum IntervalType { MAIN }

    /** @return the events, in start time order; hold its read lock while reading */
    EventList<IEvent> eventList();
}
