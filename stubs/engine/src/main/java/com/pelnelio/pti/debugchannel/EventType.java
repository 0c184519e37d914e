// Stand-in for the adapter library's event types.
package com.pelnelio.pti.debugchannel;

/**
 * Kinds of events, told apart by name: LOG_PACKET_* are packets, GROUP_* groups (made again from
 * their events, so not saved), DEBUG_x the debug messages of DebugMessageType x.
 */
public enum EventType {
	LOG_PACKET_NO_LENGTH, LOG_PACKET_WITH_LENGTH, CAPTURE_INFO, CAPTURE_PROBLEM, GROUP_LATENCY,
	DEBUG_UNKNOWN, DEBUG_ASSERT, DEBUG_CORE_DUMP, DEBUG_DAG_TRACE, DEBUG_INFO_RESPONSE, DEBUG_PRINTF, DEBUG_RESET,
	DEBUG_STATS, DEBUG_USER_COMMAND, DEBUG_USER_RESPONSE, DEBUG_VIRTUAL_UART_RX, DEBUG_VIRTUAL_UART_TX,
	DEBUG_ZIP_VERSION, DEBUG_ZNET_VERSION, DEBUG_LATENCY, DEBUG_CPU_USAGE;

	private static final String DEBUG = "DEBUG_";

	public static EventType of(DebugMessageType t) {
		return valueOf(DEBUG + t.name());
	}

	public boolean isPacket() {
		return name().startsWith("LOG_PACKET_");
	}

	public boolean isGroup() {
		return name().startsWith("GROUP_");
	}

	public boolean doNotSave() {
		return isGroup();
	}

	/** The debug message type of a DEBUG_ event, else null. */
	public DebugMessageType debugMessageType() {
		return name().startsWith(DEBUG) ? DebugMessageType.valueOf(name().substring(DEBUG.length())) : null;
	}

	public boolean isDebugMessageType(DebugMessageType t) {
		return t != null && t == debugMessageType();
	}
}
