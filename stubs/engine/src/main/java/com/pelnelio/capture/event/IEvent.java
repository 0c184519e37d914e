// Stand-in for the capture library's event.
package com.pelnelio.capture.event;

import com.pelnelio.pti.debugchannel.EventType;

/** An event of a capture; times in microseconds. */
public interface IEvent {
	EventType type();

	long startTime();

	long endTime();

	int flag();

	void setFlagBits(int flags);

	void clearFlagBits(int flags);

	DecoratedMap data();

	String summary();

	void setSummary(String summary);
}
