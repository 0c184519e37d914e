package com.pelnelio.na.ui.timeline;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnelio.capture.event.BasicEvent;
import com.pelnelio.capture.stream.TimelineCache;
import com.pelnelio.na.ui.NaUiActivator;
import com.pelnelio.na.ui.NaUiPreference;
import com.pelnelio.pti.debugchannel.EventType;
import com.pelnelio.studio.Platform;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Polygon;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The timeline on a stream's timeline cache, used through mouse, keys and menus. */
class TimelineTest {
	private final List<String> heard = new ArrayList<>();
	private Display display;
	private Timeline tl;

	private void flush() {
		for (int i = 0; i < 20; i++) while (display.readAndDispatch());
	}

	private void mouse(int type, int x, int y) {
		Event e = new Event();
		e.x = x; e.y = y; e.button = 1;
		tl.notifyListeners(type, e);
		flush();
	}

	private void key(char c) {
		Event e = new Event();
		e.character = c;
		tl.notifyListeners(SWT.KeyDown, e);
		flush();
	}

	private static MenuItem item(Menu m, String text) {
		for (MenuItem mi : m.getItems()) if (text.equals(mi.getText())) return mi;
		throw new AssertionError("no menu item " + text);
	}

	private void choose(String... path) {
		Menu m = tl.getMenu();
		for (int i = 0; i < path.length - 1; i++) m = item(m, path[i]).getMenu();
		MenuItem mi = item(m, path[path.length - 1]);
		if ((mi.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) mi.setSelection(!mi.getSelection() || (mi.getStyle() & SWT.RADIO) != 0);
		mi.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	private List<Object> children() {
		return new ArrayList<Object>(tl.panel().getChildren());
	}

	private List<String> texts() {
		return children().stream().filter(f -> f instanceof Label && ((IFigure) f).isVisible())
				.map(f -> ((Label) f).getText()).collect(Collectors.toList());
	}

	private TimelineFlag flag() {
		return (TimelineFlag) children().stream().filter(f -> f instanceof TimelineFlag).findFirst().orElseThrow();
	}

	@Test
	void showsRateFlagsAndAnnotationsAndReportsClicksDragsZoomAndMenus() throws Exception {
		Platform.start(Files.createTempDirectory("ws").toFile());
		NaUiPreference.timeline_rateMicroseconds.intSet(1000000);
		display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		tl = new Timeline(shell, new ITimelineWidgetListener() {
			public void timelineSelectTime(long start, long t, boolean in) { heard.add("time " + t + " " + in); }
			public void timelineSelectPoint(long start, com.pelnelio.capture.timeline.TimelinePoint p, boolean in) { heard.add("point " + p.description() + " " + in); }
			public void timelineSelectInterval(long start, long b, long e) { heard.add("interval " + b + ".." + e); }
		}, (start, t0, t1) -> heard.add("drag " + t0 + ".." + t1), 0);
		shell.setSize(401 + shell.getSize().x - shell.getClientArea().width, 60 + shell.getSize().y - shell.getClientArea().height);
		shell.open();
		flush();
		assertEquals(401, tl.getSize().x);

		// a packet every 20 ms over 2 s, and a reset at 1 s
		TimelineCache cache = new TimelineCache();
		BasicEvent reset = new BasicEvent(EventType.DEBUG_RESET, 1000000, 1000000, "n1");
		reset.setSummary("power on");
		for (long t = 0; t <= 2000000; t += 20000) {
			cache.add(new BasicEvent(EventType.DEBUG_PRINTF, t, t, "n1"));
			if (t == 1000000) cache.add(reset);
		}
		// zoom keys before any data leave the timeline unzoomed
		key('+');
		key('.');
		cache.addListener(tl);
		flush();
		assertTrue(texts().containsAll(List.of("0s", "2s", "51.0 p/s")), texts().toString());
		Polygon samples = (Polygon) children().stream().filter(f -> f instanceof Polygon && !(f instanceof TimelineFlag)).findFirst().orElseThrow();
		assertEquals(403, samples.getPoints().size());

		// hovering the reset's flag shows its text; a click selects the point
		mouse(SWT.MouseMove, 203, 5);
		assertTrue(tl.flagTextLabel().isVisible());
		assertEquals("RESET of n1: power on", tl.flagTextLabel().getText());
		mouse(SWT.MouseDown, 203, 5);
		mouse(SWT.MouseUp, 203, 5);
		// elsewhere, the pointer's time and rate; a click selects the time
		mouse(SWT.MouseMove, 50, 40);
		assertFalse(tl.flagTextLabel().isVisible());
		assertTrue(texts().containsAll(List.of("0.25s", "38.0 p/s")), texts().toString());
		mouse(SWT.MouseDown, 50, 40);
		mouse(SWT.MouseUp, 50, 40);
		// a drag past 10 px, here leftwards, selects an interval; clicks outside it are not additive
		mouse(SWT.MouseDown, 300, 40);
		mouse(SWT.MouseMove, 290, 40);
		mouse(SWT.MouseMove, 100, 40);
		assertTrue(texts().containsAll(List.of("51p / 1.000000s", "= 51.0 p/s")), texts().toString());
		mouse(SWT.MouseUp, 100, 40);
		tl.setInterval(500000, 1500000); // the same again: not reported
		mouse(SWT.MouseMove, 50, 40);
		mouse(SWT.MouseDown, 50, 40);
		mouse(SWT.MouseUp, 50, 40);
		assertEquals(List.of("point RESET of n1: power on true", "time 250000 true", "drag 500000..1500000",
				"interval 500000..1500000", "time 250000 false"), heard);

		// zoom in on the pointer, move right, zoom out past the start, move left at the start, reset
		key('+');
		assertTrue(texts().containsAll(List.of("0.125s", "1.125s")), texts().toString());
		key('.');
		assertTrue(texts().containsAll(List.of("0.175s", "1.175s")), texts().toString());
		mouse(SWT.MouseExit, 50, 40);
		choose("Zoom out");
		assertTrue(texts().containsAll(List.of("0s", "1.675s")), texts().toString());
		key(',');
		assertTrue(texts().containsAll(List.of("0s", "1.675s")), texts().toString());
		choose("Zoom reset");
		assertTrue(texts().containsAll(List.of("0s", "2s")), texts().toString());

		// Layers, Flags (UI plug-in's store) and Rate interval (NaUiPreference) menus
		choose("Layers", "Show samples");
		assertFalse(samples.isVisible());
		choose("Flags", "Flag: Node event");
		assertFalse(flag().isVisible());
		assertTrue(NaUiActivator.instance().getPreferenceStore().getBoolean("timeline.disable.NODE_EVENT"));
		choose("Flags", "Flag: Node event");
		assertTrue(flag().isVisible());
		choose("Rate interval", "1/10 s");
		assertEquals(100000, NaUiPreference.timeline_rateMicroseconds.intValue());
		assertTrue(texts().contains("60.0 p/s"), texts().toString());

		// the capture side deletes the reset's flag from its own thread
		var type = flag().point().type();
		CompletableFuture.runAsync(() -> tl.deletePointsOfInterest(type)).get();
		flush();
		assertTrue(children().stream().noneMatch(f -> f instanceof TimelineFlag));
		shell.dispose();
	}
}
