// Stand-in for the capture library's timeline cache of a stream.
package com.pelnelio.capture.stream;

import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.timeline.ITimelineCache;
import com.pelnelio.capture.timeline.ITimelineListener;
import com.pelnelio.capture.timeline.TimelinePoint;
import com.pelnelio.capture.timeline.TimelinePointType;
import com.pelnelio.core.util.IntSampler;
import com.pelnelio.pti.debugchannel.DebugMessageType;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rate and points of interest of a stream's events (groups aside): a 1 in the packet rate at each
 * event's start; a NODE_EVENT point at each reset and assert, an OUT_OF_SEQUENCE point at an event
 * starting before one already seen. Closed, it takes no more events and drops its listeners.
 */
public class TimelineCache implements ITimelineCache
{
    private final IntSampler rate = new IntSampler();
    private final List<TimelinePoint> points = new CopyOnWriteArrayList<>();
    private final List<ITimelineListener> listeners = new CopyOnWriteArrayList<>();
    private long start = Long.MAX_VALUE, end = Long.MIN_VALUE;
    private boolean closed;

    public synchronized void add( IEvent e )
    {
        if( closed || e.type().isGroup() )
            return;
        long t = e.startTime();
        rate.add( t, 1 );
        if( t < end )
            point( new TimelinePoint( TimelinePointType.OUT_OF_SEQUENCE, t, "Out of sequence: " + e.type().name(), null ) );
        DebugMessageType d = e.type().debugMessageType();
        if( d == DebugMessageType.RESET || d == DebugMessageType.ASSERT )
            point( new TimelinePoint( TimelinePointType.NODE_EVENT, t,
                d.name() + " of " + Event.getOriginatorId( e ) + ": " + e.summary(), null ) );
        if( t < start || t > end )
        {
            start = Math.min( start, t );
            end = Math.max( end, t );
            listeners.forEach( l -> l.timelineAdjusted( start, end ) );
        }
    }

    private void point( TimelinePoint p )
    {
        points.add( p );
        listeners.forEach( l -> l.newPointOfInterest( p ) );
    }

    public synchronized void close()
    {
        closed = true;
        listeners.clear();
    }

    @Override public IntSampler packetRate() { return rate; }

    @Override public Collection<TimelinePoint> pointsOfInterest() { return List.copyOf( points ); }

    @Override public synchronized void addListener( ITimelineListener l )
    {
        if( !closed )
            listeners.add( l );
        l.listenerStarted( this );
        if( start <= end )
            l.timelineAdjusted( start, end );
    }

    @Override public void removeListener( ITimelineListener l ) { listeners.remove( l ); }
}
