package com.pelnelio.studio;

import static org.junit.jupiter.api.Assertions.*;

import com.ember.workbench.EmberWorkbench;
import com.ember.workbench.core.IStream;
import com.ember.workbench.core.StreamUtil;
import com.ember.workbench.export.Exporter;
import com.ember.workbench.export.IStreamExporter;
import com.ember.workbench.gui.editor.StreamEditor;
import com.pelnelio.capture.event.BasicEvent;
import com.pelnelio.pti.debugchannel.EventType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/** Capture files opened and exported by the headless command (HeadlessApp). */
class CaptureFilesTest {
	static File dir;
	static final String RAW = "[05 62 6F 6F 74 0D 0A 00]\n[01 07 00 6F 6F 70 73 00]\n"
			+ "[06 02 00 01 02 03 04 05 06 07 08 03 01 00 05 02 10 00 20 00 00 00]\n"
			+ "[04 34 12 0B 03 CD AB 00 00 10 11 12 13 14 15 16 17 02]\n[0E 00 02 AB CD]\n[0E 00 02 AB CD]\n"
			+ "[0F E8 03 EE 02 F4 01]\n[02 01 02 03]\n";
	/** 802.15.4 frames: data, short addresses 0x0001 to 0xFFFF, then 0x0002 to 0x0001. */
	static final byte[] MAC1 = { 0x41, (byte) 0x88, 1, 0x34, 0x12, (byte) 0xFF, (byte) 0xFF, 1, 0, 'h', 'i' };
	static final byte[] MAC2 = { 0x41, (byte) 0x88, 2, 0x34, 0x12, 1, 0, 2, 0, 'y', 'o' };

	@BeforeAll
	static void start() throws Exception {
		Platform.start(Files.createTempDirectory("ws").toFile());
		dir = Files.createTempDirectory("capture").toFile();
	}

	static File file(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	static String run(int exit, Object... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] a = new String[args.length];
		for (int i = 0; i < a.length; i++)
			a[i] = args[i].toString();
		assertEquals(exit, HeadlessApp.run(a, new PrintStream(out, true)), out.toString());
		return out.toString();
	}

	static List<String> export(File in, String exporter, Object... more) throws Exception {
		File out = new File(dir, exporter + ".out");
		Object[] args = new Object[more.length + 4];
		args[0] = in;
		System.arraycopy(more, 0, args, 1, more.length);
		System.arraycopy(new Object[] { "-export", exporter, out }, 0, args, more.length + 1, 3);
		run(0, args);
		return Files.readAllLines(out.toPath());
	}

	/** Records at 10 s + 500 us and 11 s + 250 us: MAC1 + CRC, then MAC2 behind an Ethernet header + CRC. */
	static File pcap(String name, ByteOrder order, boolean nano) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(200).order(order);
		b.putInt(nano ? 0xa1b23c4d : 0xa1b2c3d4).putShort((short) 2).putShort((short) 4).putInt(0).putInt(0).putInt(65535).putInt(195);
		byte[] eth = new byte[14 + MAC2.length + 2];
		eth[12] = (byte) 0x80;
		eth[13] = (byte) 0x9a;
		System.arraycopy(MAC2, 0, eth, 14, MAC2.length);
		byte[] first = java.util.Arrays.copyOf(MAC1, MAC1.length + 2);
		int i = 0;
		for (byte[] p : new byte[][] { first, eth }) {
			b.putInt(10 + i).putInt((nano ? 1000 : 1) * (500 - 250 * i)).putInt(p.length).putInt(p.length).put(p);
			i++;
		}
		File f = new File(dir, name);
		Files.write(f.toPath(), java.util.Arrays.copyOf(b.array(), b.position()));
		return f;
	}

	@Test
	void importsPcapInBothByteOrders() throws Exception {
		List<String> expected = List.of("#EVENTLOG 1", "0 544 LOG_PACKET_NO_LENGTH - 4188013412ffff01006869 ",
				"999750 1000294 LOG_PACKET_NO_LENGTH - 418802341201000200796f ");
		File be = pcap("be.pcap", ByteOrder.BIG_ENDIAN, false);
		assertEquals(expected, export(be, "Simple text log", "-crc2"));
		assertEquals(expected, export(pcap("le.pcap", ByteOrder.LITTLE_ENDIAN, true), "Simple text log", "-crc2"));
		// Without CRC2 the checksum stays; the Ethernet header is dropped all the same.
		List<String> raw = export(be, "Simple text log", "-haslength");
		assertTrue(raw.get(1).startsWith("0 608 LOG_PACKET_WITH_LENGTH - 4188013412ffff010068690000 "), raw.get(1));
		assertTrue(raw.get(2).contains(" 418802341201000200796f0000 "), raw.get(2));
		assertTrue(run(0, be, "-crc2").contains("0.999750 | LOG_PACKET_NO_LENGTH | 0x0002 | 0x0001 | "));
	}

	@Test
	void importsRawDebugMessagesAndRefusesOtherFiles() throws Exception {
		String out = run(0, file("raw.txt", RAW));
		for (String s : new String[] { "DEBUG_PRINTF | 0x1234 |  | boot", "oops:7", "Reset: poweron", "Node 0x1234, Pan 0xABCD",
				"GROUP_LATENCY | 0x1234 |  | Latency: ", "CPU usage: 2 samples, baseline 1000",
				"[corrupt: Core Dump: too few bytes for Core Dump]", "9 events" })
			assertTrue(out.contains(s), s + " in " + out);
		assertTrue(run(1, file("bad.txt", "[05 6G]\n")).contains("Error: File parsing exception: Not a hex byte: 6G"));
		// A blank line, such as a trailing one, holds no message.
		assertTrue(run(0, file("blank.txt", "[05 68 69 00]\n\n")).contains("DEBUG_PRINTF | import |  | hi\n1 events"));
		assertTrue(run(1, file("other.txt", "[05] [06]\n")).contains("Error: No importer accepts"));
	}

	@Test
	void textLogAndIsdGiveBackTheirEvents() throws Exception {
		// A printf with a line break in its summary.
		List<String> log = export(file("raw.txt", RAW + "[05 61 0A 62 00]\n"), "Simple text log");
		File logFile = file("events.log", String.join("\n", log));
		assertEquals(log, export(logFile, "Simple text log"));
		File isd = new File(dir, "capture.isd");
		run(0, logFile, "-option", "SEGMENT_COUNT=3", "-export", "ISD", isd);
		try (ZipFile z = new ZipFile(isd)) {
			assertEquals(List.of("isd.properties", "segment-0000.log", "segment-0001.log", "segment-0002.log"),
					z.stream().map(e -> e.getName()).toList());
		}
		assertEquals(log, export(isd, "Simple text log"));
		assertTrue(run(1, file("broken.log", "#EVENTLOG 1\n12 x\n")).contains("Error: Not an event log line"));
	}

	@Test
	void csvExportsQuoteAndFilter() throws Exception {
		File raw = file("raw.txt", RAW);
		List<String> events = export(raw, "Events CSV", "-filter", "type == DEBUG_INFO_RESPONSE or channel == 11");
		assertEquals(1, events.size());
		assertTrue(events.get(0).endsWith(", 0.000000, DEBUG_INFO_RESPONSE, 0x1234, , \"Node 0x1234, Pan 0xABCD\""), events.get(0));
		List<String> tx = export(raw, "Transactions CSV");
		assertEquals(7, tx.size(), "latency messages are in their group: " + tx);
		assertTrue(tx.stream().anyMatch(l -> l.matches(".*, GROUP_LATENCY, 0x1234, , Latency: [0-9.]+ milliseconds, 2, [0-9]+, 10, ")));
		List<String> cpu = export(raw, "CPU usage CSV", "-option", "START_TIME=-1", "-option", "TITLE=Usage");
		assertEquals("Usage [-1.0 - 5.0]", cpu.get(0));
		assertTrue(cpu.get(2).matches("import,-0\\.[0-9]+,25\\.0,750,1000"), cpu.get(2));
		assertEquals(4, cpu.size());
		List<Map<String, Object>> yaml = new Yaml().load(String.join("\n", export(raw, "YAML", "-filter", "summary contains 'latency'")));
		assertEquals(List.of("DEBUG_LATENCY", "DEBUG_LATENCY", "GROUP_LATENCY"), yaml.stream().map(m -> m.get("type")).sorted().toList());
		assertTrue(run(1, raw, "-filter", "type ==").contains("Error: Missing value after =="));
	}

	@Test
	void dcfNumbersPacketsAndChannels() throws Exception {
		EmberWorkbench.preferences().setString("DUPLICATE_HANDLING", "true");
		EmberWorkbench.preferences().setString("EXPORT_KEYS", "true");
		EmberWorkbench.preferences().setString(StreamUtil.SECURITY_KEYS, "000102030405060708090a0b0c0d0e0f");
		try {
			IStream s = StreamUtil.createStream(null, null, false, true);
			StreamEditor ed = new StreamEditor(s);
			s.newEvent(BasicEvent.make(EventType.LOG_PACKET_NO_LENGTH, 5, 40, "a", MAC1));
			s.newEvent(BasicEvent.make(EventType.LOG_PACKET_NO_LENGTH, 300, 340, "b", MAC1));
			s.newEvent(BasicEvent.make(EventType.LOG_PACKET_WITH_LENGTH, 2000, 2040, "a", MAC2));
			s.finish();
			File out = new File(dir, "c.dcf");
			Exporter.exporters().get("DCF").export(ed, out, false);
			List<String> l = Files.readAllLines(out.toPath());
			assertTrue(l.contains("#    Duplicate handling = true"), l.toString());
			assertTrue(l.contains("#SEC_KEY:panid=-1 type=1 seqnum=-1 device1=\"................\" device2=\"................\" key=\"000102030405060708090A0B0C0D0E0F\""), l.toString());
			assertEquals(List.of("1 0.000005 13 4188013412FFFF01006869FFFF 0 1 32767 255 1 0 1 " + "a".hashCode(),
					"2 0.000005 13 4188013412FFFF01006869FFFF 0 1 32767 255 2 1 1 " + "b".hashCode(),
					"3 0.002000 12 8802341201000200796FFFFF 0 1 32767 255 3 0 1 " + "a".hashCode()), l.subList(l.size() - 3, l.size()));
			assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII).endsWith("\r\n"));
		} finally {
			for (String k : new String[] { "DUPLICATE_HANDLING", "EXPORT_KEYS", StreamUtil.SECURITY_KEYS })
				EmberWorkbench.preferences().setString(k, "");
		}
	}

	/** @return how often the editor's filter ran on an added event: an export list left attached runs it */
	static int filterCalls(StreamEditor ed, int[] calls) {
		calls[0] = 0;
		ed.events().add(BasicEvent.make(EventType.DEBUG_PRINTF, 9, 9, "a", new byte[] { 5, 0 }));
		ed.events().remove(ed.events().size() - 1);
		return calls[0];
	}

	@Test
	void exportersReleaseTheReadLockAndTheirFilteredList() throws Exception {
		StreamEditor ed = HeadlessApp.open(file("raw.txt", RAW), null);
		int[] calls = { 0 };
		ed.setFilter(e -> ++calls[0] > 0);
		for (Map.Entry<String, IStreamExporter> x : Exporter.exporters().entrySet()) {
			x.getValue().export(ed, new File(dir, "lock.out"), true);
			assertTrue(ed.events().getReadWriteLock().writeLock().tryLock(), x.getKey());
			ed.events().getReadWriteLock().writeLock().unlock();
			assertEquals(0, filterCalls(ed, calls), x.getKey());
			// The output file cannot be opened.
			assertThrows(Exception.class, () -> x.getValue().export(ed, dir, true), x.getKey());
			assertEquals(0, filterCalls(ed, calls), x.getKey());
		}
		assertEquals(7, Exporter.exporters().size());
		EmberWorkbench.preferences().setString("START_TIME", "x");
		try {
			assertThrows(NumberFormatException.class, () -> Exporter.exporters().get("CPU usage CSV").export(ed, dir, true));
			assertEquals(0, filterCalls(ed, calls));
		} finally {
			EmberWorkbench.preferences().setString("START_TIME", "0");
		}
	}
}
