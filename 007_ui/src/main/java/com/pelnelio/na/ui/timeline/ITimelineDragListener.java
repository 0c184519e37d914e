package com.pelnelio.na.ui.timeline;

public interface ITimelineDragListener {
	/**
	 * Receives a timeline drag as milliseconds, pixels and an anchor value.
	 */
	public void timelineIntervalDrag(long millis, long pixels, long anchor);
}
