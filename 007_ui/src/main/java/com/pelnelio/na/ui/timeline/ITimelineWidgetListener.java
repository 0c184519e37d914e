/*
 * Callback for timeline selections of a time, a TimelinePoint or an interval, each reported along
 * with the timeline's start time.
 */
package com.pelnelio.na.ui.timeline;

import com.pelnelio.capture.timeline.TimelinePoint;

public interface ITimelineWidgetListener {

	public void timelineSelectTime(long timelineStart, long time, boolean inInterval);
	public void timelineSelectPoint(long timelineStart, TimelinePoint point, boolean inInterval);
	public void timelineSelectInterval(long timelineStart, long intervalStart, long intervalEnd);

}
