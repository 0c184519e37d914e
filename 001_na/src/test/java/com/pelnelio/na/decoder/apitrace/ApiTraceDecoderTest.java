/*
 * Checks ApiTraceDecoder driven by an XML definition written to a temporary file. The first byte
 * of a frame picks a function by its id, and the function's args are then read in order, each by
 * its type. Args that reference an enum get text through the field model, and args that reference
 * a bitmap add one field per bitmap item. The test also covers format(), which names a type id,
 * and how a frame with an unknown id is handled.
 */
package com.pelnelio.na.decoder.apitrace;

import static org.junit.jupiter.api.Assertions.*;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.field.FieldModel;
import com.ember.workbench.stack.IStackVersion;
import com.pelnelio.capture.type.EventKey;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** API trace decoding from an XML definition. */
class ApiTraceDecoderTest {
	/**
	 * The enum and bitmap are declared before the function whose args reference them by name. The
	 * bitmap item optBC covers two bits, 0x06.
	 */
	static final String XML = "<apitrace>"
			+ "<enum><name>Status</name><type>int8u</type>"
			+ "<item><name>OK</name><value>0</value><description>Success</description></item>"
			+ "<item><name>ERR</name><value>0x01</value><description>Failure</description></item></enum>"
			+ "<bitmap><name>Opts</name><type>int8u</type>"
			+ "<item><name>optA</name><value>0x01</value><description>Option A</description></item>"
			+ "<item><name>optBC</name><value>0x06</value><description>Options B and C</description></item></bitmap>"
			+ "<function><id>0x10</id><key>setPower</key><name>emberSetPower</name><description>Sets power</description>"
			+ "<arg><type>int16u</type><key>power</key><name>Power</name><description>dBm</description></arg>"
			+ "<arg><type>ptr8</type><key>eui</key><name>EUI</name><description>Node</description></arg>"
			+ "<arg><type>int8u</type><key>status</key><name>Status</name><description>Result</description><reference>Status</reference></arg>"
			+ "<arg><type>int8u</type><key>opts</key><name>Options</name><description>Flags</description><reference>Opts</reference></arg>"
			+ "</function></apitrace>";

	@Test
	void decodesArgumentsAndNamesTypes(@TempDir Path dir) throws Exception {
		Path xml = Files.writeString(dir.resolve("trace.xml"), XML);
		IStackVersion stack = new IStackVersion() { };
		// The decoder reads its definition from the URL, so the file must exist before
		// construction.
		ApiTraceDecoder d = new ApiTraceDecoder(xml.toUri().toURL(), stack);

		// Tracing the bytes: 0x10 picks emberSetPower, then 0x34, 0x12 read little-endian give
		// power 0x1234. The ptr8 arg takes the next eight bytes as a byte array. Status 1 is ERR,
		// and the last byte 0x05 is opts.
		byte[] raw = { 0x10, 0x34, 0x12, 1, 2, 3, 4, 5, 6, 7, 8, 1, 0x05 };
		DecodedFrame f = d.decode(raw, 0, raw.length);
		assertEquals("emberSetPower", f.summary());
		assertEquals(0x1234, f.get("power", null));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, (byte[]) f.get("eui", null));
		FieldModel fm = FieldModel.instance();
		// The status field resolves its Status reference: value 1 matches ERR (written 0x01),
		// whose description is "Failure".
		assertEquals("Failure", fm.field(stack, EventKey.FRAME_APITRACE, "status").text(null, f.get("status", null)));
		// The bitmap's items read the bits of its byte, 0x05: bit 0 set, bits 1-2 give 2.
		assertEquals(5, f.get("opts", null));
		assertEquals(true, f.get("optA", null));
		assertEquals(2, f.get("optBC", null));
		// All 13 bytes are consumed, so no arg is left unread or overread.
		assertEquals(raw.length, f.currentOffset());

		assertEquals("emberSetPower", d.format(null, 0x10));
		assertEquals("Unknown API trace type", d.format(null, 0x11));
		// An id with no function gives no summary and consumes only the type byte, leaving the
		// trailing 0 unread at offset 1.
		f = d.decode(new byte[] { 0x11, 0 }, 0, 2);
		assertNull(f.summary());
		assertEquals(1, f.currentOffset());
	}
}
