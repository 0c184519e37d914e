// Stand-in for the capture library's event helpers.
package com.pelnelio.capture.event;

import com.pelnelio.capture.type.EventKey;
import com.pelnelio.pti.debugchannel.DebugMessage;
import com.pelnelio.pti.debugchannel.EventType;

/** Helpers over events; originator and corruption live in the event's data. */
public final class Event {
	private Event() {
	}

	/** An event of the message's type at its time, with its bytes as raw payload. */
	public static IEvent createEvent(String originator, DebugMessage msg) {
		return BasicEvent.make(EventType.of(msg.type()), msg.time(), msg.time(), originator, msg.bytes());
	}

	public static String getOriginatorId(IEvent e) {
		return (String) e.data().get(EventKey.ORIGINATOR);
	}

	public static boolean isCorrupt(IEvent e) {
		return e.data().get(EventKey.CORRUPTION) != null;
	}

	/** The corruption's message, or null when the event is not corrupt. */
	public static String corruptReason(IEvent e) {
		EventCorruption c = (EventCorruption) e.data().get(EventKey.CORRUPTION);
		return c == null ? null : c.message();
	}

	public static void setCorrupt(IEvent e, EventCorruption c) {
		e.data().put(EventKey.CORRUPTION, c);
	}
}
