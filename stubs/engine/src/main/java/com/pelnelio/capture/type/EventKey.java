// Stand-in for the capture library's keys of event data.
package com.pelnelio.capture.type;

/**
 * Keys of an event's data: one per frame a decoder makes (FRAME_*, a Frame's code name), and the
 * event's own entries (raw payload, originator id, corruption).
 */
public enum EventKey {
	PAYLOAD, ORIGINATOR, CORRUPTION,
	FRAME_APITRACE, FRAME_ASSERT, FRAME_COREDUMP, FRAME_DAGTRACE, FRAME_LATENCY, FRAME_NODEINFO, FRAME_PRINTF,
	FRAME_RESETMSG, FRAME_STATSMSG, FRAME_USAGE, FRAME_USERMESSAGE, FRAME_VIRTUALUART, FRAME_VIRTUALUARTTX,
	FRAME_ZIP_VERSION, FRAME_ZNET_VERSION;

	public boolean isFrame() {
		return name().startsWith("FRAME_");
	}
}
