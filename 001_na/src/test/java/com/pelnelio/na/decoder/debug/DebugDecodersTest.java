/*
 * Checks each debug message decoder on hand-built frames. The decode helper puts every frame one
 * byte into the buffer and starts decoding at offset 1, so each decoder must read from its given
 * start rather than from zero. The tests cover text messages, frames too short to decode, DAG
 * trace parents, the two info response layouts, reset reasons and version strings. In every case
 * the fields are read back by code from the decoded frame.
 */
package com.pelnelio.na.decoder.debug;

import static org.junit.jupiter.api.Assertions.*;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;

import org.junit.jupiter.api.Test;

/** The debug message decoders on frames placed after a type byte, as the engine gives them. */
class DebugDecodersTest {

	/**
	 * Each int is narrowed to a byte, so 0xFF and -1 give the same byte. raw[0] is left zero, and
	 * the end is passed as raw.length, the index just past the frame.
	 */
	static DecodedFrame decode(IFrameDecoder d, int... frame) throws DecoderException {
		byte[] raw = new byte[frame.length + 1];
		for (int i = 0; i < frame.length; i++)
			raw[i + 1] = (byte) frame[i];
		return d.decode(raw, 1, raw.length);
	}

	/**
	 * One int per char, so the text must stay within one byte per character.
	 */
	static int[] text(String s) {
		return s.chars().toArray();
	}

	static Object field(DecodedFrame f, String code) {
		return f.get(code, null);
	}

	@Test
	void textMessages() throws DecoderException {
		DecodedFrame f = decode(new AssertDecoder(), concat(new int[] { 120, 0 }, text("bad index\0junk")));
		assertEquals("bad index:120", f.summary());
		assertEquals("bad index", field(f, "asrtMsg"));

		// Printf trims the leading space and the trailing CR, LF and NUL. The UART receive decoder
		// trims CR LF, while the transmit decoder keeps the NUL and the bytes after it.
		assertEquals("done", decode(new PrintfDecoder(), text(" done\r\n\0")).summary());
		assertEquals("ok", decode(new VirtualUARTRxDecoder(), text("ok\r\n")).summary());
		assertEquals("ok\0x", field(decode(new VirtualUARTTxDecoder(), text("ok\0x")), "virtualUARTTx"));
		f = decode(new UserCommandDecoder(), text("info"));
		assertEquals("User command", f.summary());
		assertEquals("info", field(f, "userCommand"));
		assertEquals("User response", decode(new UserResponseDecoder(), text("r")).summary());
		assertNull(decode(new StatsDecoder(), 1, 2).summary());
	}

	@Test
	void tooFewBytesThrow() {
		// 63 zero bytes are not enough for a core dump, and the exception names the message type.
		// One byte is likewise too short for an assert, which needs more than its line number.
		DecoderException e = assertThrows(DecoderException.class, () -> decode(new CoreDumpDecoder(), new int[63]));
		assertTrue(e.getMessage().contains("Core Dump"), e.getMessage());
		assertThrows(DecoderException.class, () -> decode(new AssertDecoder(), 1));
	}

	@Test
	void dagTraceParents() throws DecoderException {
		// The rank 0x100 comes from 0x00, 0x01 read little-endian. The parent id 0x1234 comes from
		// 0x34, 0x12, and myRank0 0x280 from 0x80, 0x02.
		DecodedFrame f = decode(new DagTraceDecoder(), 7, 9, 0x00, 0x01, 1, 1, 0x34, 0x12, 0x00, 0x02, 0x80, 0x02);
		assertEquals("DAG Trace (change)", f.summary());
		assertEquals(0x100, field(f, "rank"));
		assertEquals(0x1234, field(f, "parentId0"));
		assertEquals(0x280, field(f, "myRank0"));
		assertNull(f.decodingError());

		// This frame changes the two bytes after the rank from 1, 1 to 0, 2 and adds one more
		// byte. The summary becomes DIO, and the parent count no longer matches the bytes left, so
		// no second parent is decoded.
		f = decode(new DagTraceDecoder(), 7, 9, 0, 1, 0, 2, 0x34, 0x12, 0, 2, 0x80, 0x02, 0xFF);
		assertEquals("DAG Trace (DIO)", f.summary());
		assertEquals("Invalid parent count", f.decodingError());
		assertNull(field(f, "parentId1"));
	}

	@Test
	void infoResponseFullThenShorterLayout() throws DecoderException {
		// In the full layout, the node id 0x1234 and the pan 0xABCD are read little-endian and the
		// long address takes eight bytes. The trailing 2 is the node state.
		DecodedFrame f = decode(new InfoResponseDecoder(), 0x34, 0x12, 15, 3, 0xCD, 0xAB, 0x00, 0x00,
				1, 2, 3, 4, 5, 6, 7, 8, 2);
		assertEquals("Node 0x1234, Pan 0xABCD", f.summary());
		assertEquals(0x0807060504030201L, field(f, "longAddress"));
		assertEquals(2, field(f, "nodeState"));

		// The shorter eight-byte layout reads its ids big-endian (0x12, 0x34 gives 0x1234 again).
		// Its last byte is the parent short address MSB, and it has no long address.
		f = decode(new InfoResponseDecoder(), 0x12, 0x34, 15, 3, 0xAB, 0xCD, 0x00, 0x01);
		assertEquals("Node 0x1234, Pan 0xABCD", f.summary());
		assertEquals(1, field(f, "parentShortAddressMSB"));
		assertNull(field(f, "longAddress"));
	}

	@Test
	void resetSharesTheVersionByte() throws DecoderException {
		// The first byte 3 gives the watchdog reason. The shared version byte 0x45 splits into
		// major 4 and minor 5, followed by build 77 and change number 99.
		DecodedFrame f = decode(new ResetDecoder(), 3, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 0x45, 77, 99);
		assertEquals("Reset: watchdog", f.summary());
		assertEquals(4, field(f, "stackVersionMajor"));
		assertEquals(5, field(f, "stackVersionMinor"));
		assertEquals(77, field(f, "buildNumber"));
		assertEquals(99, field(f, "p4ChngNmbr"));
		// The same frame with first byte 13 falls back to "unknown".
		assertEquals("Reset: unknown", decode(new ResetDecoder(), 13, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 0x45, 77, 99).summary());
	}

	@Test
	void versions() throws DecoderException {
		// The Zip build is 120 from 120, 0. The Znet build is 0x012C = 300 from 0x2C, 1. Znet's
		// last byte 0xAA gives GA and 0 gives pre-release.
		assertEquals("Version: 5.8.2 GA build 120", decode(new ZipVersion(), 5, 8, 2, 120, 0, 3).summary());
		assertEquals("Version: 5.8.2.1 GA build 300", decode(new ZnetVersion(), 5, 8, 2, 1, 0x2C, 1, 0xAA).summary());
		assertEquals("Version: 5.8.2.1 pre-release build 300", decode(new ZnetVersion(), 5, 8, 2, 1, 0x2C, 1, 0).summary());
	}

	/**
	 * Joins two int arrays, a first, so a frame can be built from a header followed by text.
	 */
	static int[] concat(int[] a, int[] b) {
		int[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
