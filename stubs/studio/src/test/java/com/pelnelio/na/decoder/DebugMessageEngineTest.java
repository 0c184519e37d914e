package com.pelnelio.na.decoder;

import static org.junit.jupiter.api.Assertions.*;

import com.ember.workbench.decoder.DecoderEngine;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.group.GroupEvent;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.pti.debugchannel.DebugMessage;
import com.pelnelio.pti.debugchannel.DebugMessageType;
import com.pelnelio.pti.debugchannel.EventType;
import com.pelnelio.studio.Platform;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Debug message events, made as the raw debug message importer makes them, through the engine
 * step with the decoders and grouper 001_na registers in the running platform.
 */
class DebugMessageEngineTest {
	final List<IEvent> out = new ArrayList<>();
	final DecoderEngine engine = new DecoderEngine(null, out::add);

	@BeforeAll
	static void start() throws Exception {
		Platform.start(Files.createTempDirectory("ws").toFile());
	}

	IEvent feed(long millis, DebugMessageType type, int... frame) {
		byte[] raw = new byte[frame.length + 1];
		raw[0] = (byte) type.ordinal();
		for (int i = 0; i < frame.length; i++)
			raw[i + 1] = (byte) frame[i];
		IEvent e = Event.createEvent("node1", DebugMessage.make("import", raw, millis));
		engine.newEvent(e);
		return e;
	}

	@Test
	void decodesWithRegisteredDecoders() {
		IEvent printf = feed(1, DebugMessageType.PRINTF, 'h', 'i', '\r', '\n', 0);
		assertEquals("hi", printf.summary());
		assertFalse(Event.isCorrupt(printf));

		IEvent asrt = feed(2, DebugMessageType.ASSERT, 7, 0, 'o', 'o', 'p', 's', 0);
		assertEquals("oops:7", asrt.summary());
		assertEquals(7, asrt.data().getInt(EventKey.FRAME_ASSERT, "line"));

		IEvent dag = feed(3, DebugMessageType.DAG_TRACE, 1, 1, 0, 1, 0, 2, 1, 2, 3);
		assertEquals("Invalid parent count", Event.corruptReason(dag));
		IEvent dump = feed(4, DebugMessageType.CORE_DUMP, 1, 2, 3);
		assertEquals("Core Dump: too few bytes for Core Dump", Event.corruptReason(dump));
		assertEquals(List.of(printf, asrt, dag, dump), out);
	}

	@Test
	void groupsLatencyMessages() {
		feed(100, DebugMessageType.LATENCY, 0, 2, 0xAB, 0xCD);
		feed(101, DebugMessageType.LATENCY, 0, 2, 0x12, 0x34);
		// Too short to decode: corrupt, handed on, and in no group.
		IEvent shortOne = feed(102, DebugMessageType.LATENCY, 0);
		assertTrue(Event.isCorrupt(shortOne) && out.contains(shortOne));
		feed(103, DebugMessageType.LATENCY, 0, 2, 0xAB, 0xCD);
		feed(200, DebugMessageType.LATENCY, 1, 1, 0xEF);
		feed(201, DebugMessageType.LATENCY, 0, 1, 0xEF);
		engine.finish();

		List<String> groups = new ArrayList<>();
		for (IEvent e : out)
			if (e.type() == EventType.GROUP_LATENCY)
				groups.add(e.summary() + "/" + ((GroupEvent) e).events().size());
		assertEquals(List.of("Latency: 3.000 milliseconds/2", "Latency: out-of-order/2", "Latency: incomplete/1"), groups);
	}
}
