// Stand-in for the engine's timeline cache of a stream.
package com.pelnelio.capture.timeline;

import com.pelnelio.core.util.IntSampler;

import java.util.Collection;

/** What a timeline shows of a stream: its packet rate and points of interest, kept up to date. */
public interface ITimelineCache
{
    /** @return sampler holding 1 at each packet's time */
    IntSampler packetRate();

    /** @return the current points of interest */
    Collection<TimelinePoint> pointsOfInterest();

    /**
     * Adds a listener: it gets {@link ITimelineListener#listenerStarted}, then
     * {@link ITimelineListener#timelineAdjusted} with the current bounds if there are any, then
     * every later change.
     */
    void addListener( ITimelineListener l );

    void removeListener( ITimelineListener l );
}
