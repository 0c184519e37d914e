// Stand-in for the capture library's plain event.
package com.pelnelio.capture.event;

import com.pelnelio.capture.payload.Payload;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.pti.debugchannel.EventType;

/** An event with its times, flags, data and summary (empty until set). */
public class BasicEvent implements IEvent {
	private final EventType type;
	private final long startTime;
	protected long endTime;
	private int flag;
	private final DecoratedMap data = new DecoratedMap();
	private String summary = "";

	public BasicEvent(EventType type, long startTime, long endTime, String originator) {
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
		if (originator != null)
			data.put(EventKey.ORIGINATOR, originator);
	}

	/** An event carrying payload (if not null) as its raw payload. */
	public static BasicEvent make(EventType type, long startTime, long endTime, String originator, byte[] payload) {
		BasicEvent e = new BasicEvent(type, startTime, endTime, originator);
		if (payload != null)
			e.data.put(EventKey.PAYLOAD, new Payload(payload));
		return e;
	}

	@Override public EventType type() { return type; }
	@Override public long startTime() { return startTime; }
	@Override public long endTime() { return endTime; }
	@Override public int flag() { return flag; }
	@Override public void setFlagBits(int flags) { flag |= flags; }
	@Override public void clearFlagBits(int flags) { flag &= ~flags; }
	@Override public DecoratedMap data() { return data; }
	@Override public String summary() { return summary; }
	@Override public void setSummary(String summary) { this.summary = summary; }
}
