// Stand-in for the adapter library's debug message types.
package com.pelnelio.pti.debugchannel;

/** A debug message's type; its code (the message's first byte) is its position in this list. */
public enum DebugMessageType {
	UNKNOWN, ASSERT, CORE_DUMP, DAG_TRACE, INFO_RESPONSE, PRINTF, RESET, STATS, USER_COMMAND, USER_RESPONSE,
	VIRTUAL_UART_RX, VIRTUAL_UART_TX, ZIP_VERSION, ZNET_VERSION, LATENCY, CPU_USAGE;

	/** The type with this code; UNKNOWN for codes not listed. */
	public static DebugMessageType ofCode(int code) {
		return code >= 0 && code < values().length ? values()[code] : UNKNOWN;
	}
}
