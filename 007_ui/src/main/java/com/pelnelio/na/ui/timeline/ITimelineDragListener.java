package com.pelnelio.na.ui.timeline;

public interface ITimelineDragListener {
	/**
	 * Receives a timeline drag as the timeline's start time and the dragged interval's bounds.
	 */
	public void timelineIntervalDrag(long timelineStart, long intervalStart, long intervalEnd);
}
