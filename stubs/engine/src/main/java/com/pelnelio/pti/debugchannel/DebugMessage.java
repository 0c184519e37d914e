// Stand-in for the adapter library's debug message.
package com.pelnelio.pti.debugchannel;

/**
 * A debug message in this stand-in's byte layout: byte 0 is the type's code (see DebugMessageType),
 * bytes 1 to the end are the frame its decoder reads. An empty message is of type UNKNOWN.
 */
public class DebugMessage {
	private final byte[] bytes;
	private final long time;

	private DebugMessage(byte[] bytes, long time) {
		this.bytes = bytes;
		this.time = time;
	}

	/**
	 * @param source where the message came from, e.g. "import" (the event's originator is given to
	 *            Event.createEvent)
	 * @param millis time in milliseconds
	 */
	public static DebugMessage make(String source, byte[] bytes, long millis) {
		return new DebugMessage(bytes, millis * 1000);
	}

	public DebugMessageType type() {
		return bytes.length == 0 ? DebugMessageType.UNKNOWN : DebugMessageType.ofCode(bytes[0] & 0xff);
	}

	public byte[] bytes() { return bytes; }

	/** Time in microseconds. */
	public long time() { return time; }
}
