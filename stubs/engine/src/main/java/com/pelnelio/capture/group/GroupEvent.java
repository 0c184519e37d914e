// Stand-in for the capture library's group of events.
package com.pelnelio.capture.group;

import com.pelnelio.capture.event.BasicEvent;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.pti.debugchannel.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * Events a grouper put together, starting with the first; it spans their times. int1 and byteArray1
 * hold what the grouper wants to keep.
 */
public class GroupEvent extends BasicEvent {
	private final List<IEvent> events = new ArrayList<>();
	private int int1;
	private byte[] byteArray1;

	public GroupEvent(IEvent first, EventType type) {
		super(type, first.startTime(), first.endTime(), Event.getOriginatorId(first));
		events.add(first);
	}

	public void add(IEvent e) {
		events.add(e);
		endTime = Math.max(endTime, e.endTime());
	}

	public IEvent firstEvent() { return events.get(0); }
	public List<IEvent> events() { return events; }
	public int int1() { return int1; }
	public void setInt1(int v) { int1 = v; }
	public void setByteArray1(byte[] v) { byteArray1 = v; }
}
