// Stand-in for the capture library's event cache of a stream.
package com.pelnelio.capture.stream;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;

import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.filter.IFilter;

/** A stream's events in start time order (equal times in arrival order), and intervals over them. */
public class EventCache
{
    private final EventList<IEvent> events = new BasicEventList<>();

    public void add( IEvent e )
    {
        events.getReadWriteLock().writeLock().lock();
        try
        {
            int lo = 0, hi = events.size();
            while( lo < hi )
            {
                int mid = ( lo + hi ) >>> 1;
                if( events.get( mid ).startTime() <= e.startTime() ) lo = mid + 1; else hi = mid;
            }
            events.add( lo, e );
        }
        finally
        {
            events.getReadWriteLock().writeLock().unlock();
        }
    }

    /** @param filter events to keep besides the time range, or null for all */
    public IInterval createInterval( IInterval.IntervalType type, long start, long end, IFilter filter )
    {
        events.getReadWriteLock().readLock().lock();
        try
        {
            FilterList<IEvent> l = new FilterList<>( events, e -> e.startTime() >= start && e.startTime() <= end
                && ( filter == null || filter.matches( e ) ) );
            return () -> l;
        }
        finally
        {
            events.getReadWriteLock().readLock().unlock();
        }
    }
}
