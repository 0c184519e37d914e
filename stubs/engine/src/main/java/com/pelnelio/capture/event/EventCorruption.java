// Stand-in for the capture library's event corruption.
package com.pelnelio.capture.event;

/** Why an event is corrupt; Event keeps it in the event's data under EventKey.CORRUPTION. */
public class EventCorruption {
	public enum Reason { DECODING }

	private final Reason reason;
	private final String message;

	public EventCorruption(Reason reason, String message) {
		this.reason = reason;
		this.message = message;
	}

	public Reason reason() { return reason; }
	public String message() { return message; }
}
