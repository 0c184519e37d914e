/*
 * Checks the packet trace bytes of capture diagnostic events. Every trace starts with a version
 * byte and an eight-byte big-endian timestamp in milliseconds. Version 0, used without a device,
 * follows this with a single length-prefixed message. Version 1 follows it with a bit mask naming
 * which device fields come next, each field length-prefixed.
 */
package com.pelnelio.na.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.ember.workbench.core.EventUtil;
import com.pelnelio.pti.debugchannel.EventType;
import com.pelnelio.ss.platform.api.content.board.core.IBoardDescriptor;
import com.pelnelio.ss.platform.api.content.part.core.IPartDescriptor;
import com.pelnelio.ss.platform.api.device.core.IDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CaptureDiagnosticEventTest {

	@Test
	void withoutDeviceVersion0() {
		long before = System.currentTimeMillis();
		CaptureDiagnosticEvent info = CaptureDiagnosticEvent.createInfo("ok");
		byte[] b = EventUtil.getPacketTrace(info);
		assertEquals(EventType.CAPTURE_INFO, info.type());
		// 1 version byte plus 8 time bytes plus 1 length byte plus 2 text bytes makes 12.
		assertEquals(12, b.length);
		assertEquals(0, b[0]);
		// ByteBuffer reads big-endian by default, matching the order the timestamp is written in.
		long t = ByteBuffer.wrap(b, 1, 8).getLong();
		assertTrue(t >= before && t <= System.currentTimeMillis());
		assertEquals(2, b[9]);
		assertEquals("ok", new String(b, 10, 2));

		CaptureDiagnosticEvent err = CaptureDiagnosticEvent.createError(null);
		assertEquals(EventType.CAPTURE_PROBLEM, err.type());
		// A null message is written as length 0 with no text, so the trace is 10 bytes.
		assertEquals(10, EventUtil.getPacketTrace(err).length);
		assertEquals(0, EventUtil.getPacketTrace(err)[9]);
	}

	@Test
	void withDeviceVersion1MaskAndCutSummary() throws Exception {
		// The device gives no IP address and no boards, so neither field's bit appears in the
		// mask.
		IDevice device = () -> new IDevice.IHardware() {
			public String adapterNickname() { return "lab"; }
			public String adapterIPAddress() { return null; }
			public String adapterSerialNumber() { return "440"; }
			public IPartDescriptor[] parts(boolean all) { return new IPartDescriptor[] {() -> "EFR32"}; }
			public IBoardDescriptor[] boards(boolean all) { return new IBoardDescriptor[0]; }
		};
		// 300 characters are more than a length byte can count. The summary is cut to 255
		// characters, and its length byte is 0xff.
		String summary = "s".repeat(300);
		byte[] b = EventUtil.getPacketTrace(CaptureDiagnosticEvent.createDeviceInfo(summary, device, true));

		// Not started, so no version: summary, nickname, serial, parts and time server bits.
		ByteArrayOutputStream want = new ByteArrayOutputStream();
		// The mask works out to 0xD9.
		want.write(0x80 | 0x40 | 0x10 | 0x08 | 0x01);
		want.write(0xff);
		want.write(summary.substring(0, 255).getBytes());
		// The nickname and serial are each preceded by length 3. The parts field starts with a
		// count of 1, then length 5, then the part name.
		want.write(new byte[] {3, 'l', 'a', 'b', 3, '4', '4', '0', 1, 5, 'E', 'F', 'R', '3', '2'});
		assertEquals(1, b[0]);
		// Offset 9 skips the version byte and the timestamp, which changes from run to run.
		assertArrayEquals(want.toByteArray(), Arrays.copyOfRange(b, 9, b.length));
	}
}
