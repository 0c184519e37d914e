// Stand-in for the engine's timeline cache listener.
package com.pelnelio.capture.timeline;

import java.util.Collection;

/** Hears a timeline cache: its bounds and its points of interest. Calls may come from any thread. */
public interface ITimelineListener
{
    /** First call after {@link ITimelineCache#addListener}; the cache's data is readable. */
    void listenerStarted( ITimelineCache cache );

    /** The cache's first and last times (microseconds) changed. */
    void timelineAdjusted( long startTime, long endTime );

    void newPointOfInterest( TimelinePoint tp );

    void newPointsOfInterest( TimelinePoint[] tps );

    void newPointsOfInterest( Collection<TimelinePoint> tps );

    void deletePointOfInterest( TimelinePoint tp );

    void deletePointsOfInterest( TimelinePointType type );
}
