package com.pelnelio.na.grouper.debug;

import com.ember.workbench.decoder.debug.LatencyDecoder;
import com.ember.workbench.group.GrouperContext;
import com.ember.workbench.group.IGrouper;
import com.pelnelio.capture.event.DecoratedMap;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.group.GroupActionCode;
import com.pelnelio.capture.group.GroupEvent;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.pti.debugchannel.DebugMessageType;
import com.pelnelio.pti.debugchannel.EventType;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Map;

/**
 * Pairs two latency debug messages with equal payloads and reports the time between them.
 */
public class LatencyGrouper implements IGrouper {
	private final static DecimalFormat decimalFormat = new DecimalFormat("0.000");

	@Override
	public boolean interestedIn(IEvent event) {
		return event.type().isDebugMessageType(DebugMessageType.LATENCY);
	}
	
	/**
	 * ensure if two different latency frames for the same type are uniquely combined
	 */
	@Override
	public boolean belongs(GroupEvent group, IEvent event) {
		DecoratedMap groupData = group.firstEvent().data();
		// The payload field name depends on the first event's length, and the new event is read
		// under that same name.
		int length = groupData.getInt(EventKey.FRAME_LATENCY, LatencyDecoder.F.length);
		String fieldName = LatencyDecoder.payloadFieldName(length);
		
		byte[] groupPayload = (byte[]) groupData.get(EventKey.FRAME_LATENCY, fieldName);
		byte[] eventPayload = (byte[]) event.data().get(EventKey.FRAME_LATENCY, fieldName);
	
		// Arrays.equals also treats two null payloads as equal, so two events that both lack the
		// field still group together.
		return Arrays.equals(groupPayload, eventPayload);
	}

	@Override
	public GroupEvent createNewGroup(IEvent event) {
		GroupEvent group = new GroupEvent(event, type());
		
		group.setSummary("Latency: incomplete");
		
		// store the control byte so we know if we're dealing with a genuine latency event
		// vs. an out-of-order error
		group.setInt1(event.data().getInt(EventKey.FRAME_LATENCY, LatencyDecoder.F.control));
		
		return group;
	}
	
	@Override
	public GroupActionCode add(GroupEvent group, IEvent event) {
		// when this method is called, group contains just one event (the one that started the group) and
		// event the other latency event 
		if (group.int1() == 0) {
			// this is a "real" latency measurement, the way it should be
			long diff = event.startTime() - group.startTime();
			// Kept as decimal text, so 12345 becomes the bytes of "12345"; out-of-order groups
			// store nothing here.
			group.setByteArray1(Long.toString(diff).getBytes());
			group.setSummary("Latency: " + decimalFormat.format(diff / 1000.0) + " milliseconds");
		} else {
			group.setSummary("Latency: out-of-order");
		}
		
		group.add(event);
		
		// With maxCount 2, the starting event plus this one fill the group, so it is finished and
		// removed at once.
		return GroupActionCode.COMPLETE_AND_REMOVE;
	}

	@Override
	public EventType type() {
		return EventType.GROUP_LATENCY;
	}

	@Override
	public long maxTime() {
		// Same units as start times; under the microsecond reading used for the summary, this is
		// 30 seconds.
		return 30_000_000;
	}

	@Override
	public boolean autoComplete() {
		return false;
	}

	@Override
	public int maxCount() {
		return 2;
	}

	@Override
	public void configure(GrouperContext context, Map<String, String> parameters) {
	}
	
}
