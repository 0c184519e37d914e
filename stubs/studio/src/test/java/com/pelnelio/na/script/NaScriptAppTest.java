package com.pelnelio.na.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.studio.HeadlessApp;
import com.pelnelio.studio.Platform;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Scripts run by the application com.pelnelio.na.script.app, as ./studio_na starts it, on a
 * capture the headless command exported as ISD.
 */
class NaScriptAppTest {
	static Path dir;
	static String isd;

	@BeforeAll
	static void start() throws Exception {
		Platform.start(Files.createTempDirectory("ws").toFile(), "com.pelnelio.na.script.app");
		dir = Files.createTempDirectory("script");
		// Text event log: a packet, a node info message (twice, channel 15 then 11), a too short
		// core dump, a second packet too short for its MAC header and two latency messages 3 ms apart.
		Path log = Files.writeString(dir.resolve("capture.log"), String.join("\n", "#EVENTLOG 1",
				"1000000 1000100 LOG_PACKET_WITH_LENGTH node1 0b4188013412ffff01006869 Data",
				"1000300 1000300 DEBUG_INFO_RESPONSE node1 0434120f03cdab0000010203040506070802",
				"1000400 1000400 DEBUG_CORE_DUMP node1 02010203",
				"2000000 2000100 LOG_PACKET_WITH_LENGTH node2 0a0b0d Ack",
				"2000300 2000300 DEBUG_INFO_RESPONSE node1 0434120b03cdab0000010203040506070802",
				"3000000 3000000 DEBUG_LATENCY node1 0e0002abcd",
				"3003000 3003000 DEBUG_LATENCY node1 0e0002abcd", ""));
		isd = dir.resolve("capture.isd").toString();
		assertEquals(0, HeadlessApp.run(new String[] { log.toString(), "-export", "ISD", isd }, System.out));
	}

	/** Runs the application with args; @return what it printed */
	static String run(String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			assertEquals(0, Platform.run(args));
		} finally {
			System.setOut(old);
		}
		old.print(b);
		return b.toString();
	}

	static String script(String name, String... lines) throws Exception {
		return Files.writeString(dir.resolve(name), String.join("\n", lines) + "\n").toString();
	}

	@Test
	void javascriptReadsTheCapture() throws Exception {
		String out = run("-script", script("report.js",
				"var Events = Java.type('com.pelnelio.na.script.api.Events');",
				"var ev = isdFile.events();",
				"print('count ' + isdFile.eventCount());",
				"print(isdFile.printData());",
				"print('report [' + isdFile.corruptEventsReport() + ']');",
				"print('corrupt ' + Events.corruptEventCount(ev) + ' packets ' + isdFile.corruptPacketCount() + '/' + Events.packetCount(ev));",
				"print('group ' + Events.firstGroup(ev, 'Latency: 3.000 milliseconds').events().size());",
				"print('filter ' + Events.packetsThatMatchFilter(ev, 'summary == ack or time < 1500000').size());"),
				"-isd", isd);
		assertTrue(out.contains("count 8\n"), out);
		assertTrue(out.contains("1970-01-01 00:00:01.000300: DEBUG_INFO_RESPONSE, Node 0x1234, Pan 0xABCD\n"), out);
		assertTrue(out.contains("DEBUG_CORE_DUMP, ; ERR=Core Dump: too few bytes for Core Dump\n"), out);
		assertTrue(out.contains("Node node1, created at 1970-01-01 00:00:01.000300\n -> shortAddress (1)\n"
				+ "      > 1970-01-01 00:00:01.000300: 4660\n -> channel (2)\n"
				+ "      > 1970-01-01 00:00:01.000300: 15\n      > 1970-01-01 00:00:02.000300: 11\n"), out);
		assertTrue(out.contains("report [1970-01-01 00:00:02.000000: too few bytes for MAC header\n]\ncorrupt 2 packets 1/2\ngroup 2\nfilter 2\n"), out);
	}

	@Test
	void pythonReadsTheCapture() throws Exception {
		String out = run("-script", script("report.py",
				"from com.pelnelio.na.script.api import Events",
				"from com.pelnelio.pti.debugchannel import EventType",
				"ev = isdFile.events()",
				"print('count %d nodes %d' % (isdFile.eventCount(), isdFile.nodeStateCache().nodes().size()))",
				"print(Events.nthPacket(ev, 0, 'Ack').startTime())",
				"print(Events.eventOfTypeAtTime(ev, EventType.DEBUG_CORE_DUMP, 1000400).summary() == '')",
				"for p in Events.packetsThatMatchFilter(ev, 'originator == node2'):",
				"    print('match ' + p.summary())"),
				"-isd", isd);
		assertTrue(out.endsWith("count 8 nodes 1\n2000000\nTrue\nmatch Ack\n"), out);
	}

	@Test
	void aThrowingScriptIsReportedAndTheAppStillExitsOk() throws Exception {
		String bad = script("bad.js", "var x = null;", "x.foo();");
		String out = run("-script", bad);
		assertTrue(out.startsWith("Error while executing script: " + bad + "\nError message: TypeError: null has no such function \"foo\""
				+ " in <eval> at line number 2\n-----------\njavax.script.ScriptException"), out);
	}
}
