package com.pelnelio.na.ui.timeline;

import com.pelnelio.capture.timeline.TimelinePoint;

/**
 * Callbacks for selecting a time, a flagged point or an interval.
 */
public interface ITimelineWidgetListener {

	public void timelineSelectTime(long millis, long pixels, boolean additive);
	public void timelineSelectPoint(long millis, TimelinePoint point, boolean additive);
	public void timelineSelectInterval(long beginMillis, long endMillis, long pixels);

}
