/*
 * Checks the network map at three levels: the layout rules that produce points, the MapLayer that
 * moves and zooms figures, and the MapWidget running under a real display. The grid tests trace
 * actual coordinates, the layer test checks its index bounds and how zooming truncates, and the
 * widget test adds nodes, switches through every layout type, zooms, and marks the nodes of an
 * event. Because the widget builds its figures on the display thread, the test must pump the
 * display before it reads any result.
 */
package com.pelnelio.na.ui.map;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnelio.capture.event.BasicEvent;
import com.pelnelio.capture.node.INode;
import com.pelnelio.core.util.JournaledValue;
import com.pelnelio.pti.debugchannel.EventType;
import com.pelnelio.ss.platform.api.rcp.ui.ColorPool;

import java.util.Map;

import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The network map: layout rules, the figure layer, and the widget (under a display). */
class MapTest {

	/**
	 * Loops until the layout returns null, so it ends only for a layout that has a last point.
	 */
	private static Point[] drain(IMapLayout l) {
		java.util.List<Point> pts = new java.util.ArrayList<>();
		for (Point p; (p = l.nextPlacement()) != null;) pts.add(p);
		return pts.toArray(new Point[0]);
	}

	@Test
	void gridsShrinkCellsUntilTheNodesFitAndReclaimedPointsComeFirst() {
		// 180x80 inside the border: 1440 per node does not fit 10 cells, so the area shrinks.
		IMapLayout sq = MapLayout.makeSquareGridLayout(10, 10, 200, 100);
		// The points are 36 apart, five to a row (x 27, 63, 99, 135, 171), so two rows hold the
		// ten nodes.
		Point a = sq.nextPlacement(), b = sq.nextPlacement();
		assertEquals(new Point(27, 27), a);
		assertEquals(new Point(63, 27), b);
		// A reclaimed point is handed out again before any new point.
		sq.reclaimPlacement(new Point(27, 27));
		sq.reclaimPlacement(new Point(1, 1)); // never handed out: ignored
		assertEquals(a, sq.nextPlacement());
		Point[] rest = drain(sq);
		assertEquals(8, rest.length);
		// rest starts at the third point of row one, so rest[3] is the first point of row two.
		assertEquals(new Point(27, 63), rest[3]); // second row, same spacing as the columns
		assertNull(sq.nextPlacement());

		Point[] hex = drain(MapLayout.makeHexagonalGridLayout(10, 10, 200, 100));
		assertEquals(10, hex.length);
		assertEquals(new Point(26, 26), hex[0]);
		assertEquals(new Point(42, 54), hex[5]); // odd row: half a cell right, a hexagon's height down
		// A count of zero gives no points at all.
		assertEquals(0, drain(MapLayout.makeSquareGridLayout(0, 10, 200, 100)).length);
	}

	@Test
	void layoutTypesNeedASizeAndDefaultIgnoresTheCount() {
		// A zero-width area gives null, and RANDOM is not a grid type, so it also gives null.
		assertNull(MapLayoutType.createGridLayout(new org.eclipse.swt.graphics.Rectangle(0, 0, 0, 100), 3, MapLayoutType.SQUARE));
		assertNull(MapLayoutType.createGridLayout(new org.eclipse.swt.graphics.Rectangle(0, 0, 300, 200), 3, MapLayoutType.RANDOM));
		// DEFAULT ignores the count of 1 and fills a 300x200 area with at least 165 points.
		assertTrue(drain(MapLayoutType.createGridLayout(new org.eclipse.swt.graphics.Rectangle(0, 0, 300, 200), 1, MapLayoutType.DEFAULT)).length >= 165);
		// A random layout has no end, so it is sampled 50 times rather than drained. Its points
		// stay inside a smaller area than the 50x40 given.
		IMapLayout r = MapLayoutType.createRandomLayout(new org.eclipse.swt.graphics.Rectangle(0, 0, 50, 40));
		for (int i = 0; i < 50; i++) {
			Point p = r.nextPlacement();
			assertTrue(p.x >= 0 && p.x < 30 && p.y >= 0 && p.y < 20, p.toString());
		}
	}

	@Test
	void layerMovesZoomsAndIgnoresIndexesOutOfRange() {
		// The figure covers x 7 to 11, so (11, 11) is inside it and (12, 12) is not.
		MapLayer layer = new MapLayer(new Panel());
		RectangleFigure f = new RectangleFigure();
		f.setBounds(new Rectangle(7, 7, 5, 5));
		layer.add(f);
		assertNull(layer.getLocation(1));
		// Index -1 is out of range, so the move is ignored and the figure stays at (7, 7).
		layer.moveTo(-1, 50, 50);
		assertEquals(new Point(7, 7), layer.getLocation(0));
		assertTrue(layer.contains(11, 11));
		assertFalse(layer.contains(12, 12));
		layer.zoom(0.5);
		layer.zoom(2);
		// Zoom 0.5 truncates 7 to 3, then zoom 2 gives 6, so the position does not return to 7.
		// Sizes are not scaled.
		assertEquals(new Point(6, 6), layer.getLocation(0)); // positions truncate, sizes stay
		assertEquals(5, f.getBounds().width);
		// Removing a figure the layer never held has no effect.
		layer.remove(new RectangleFigure());
		layer.removeAll();
		assertEquals(0, layer.figureCount());
	}

	private static INode node(String id) {
		return new INode() {
			public String id() { return id; }
			public long startTime() { return 0; }
			public Map<String, JournaledValue<?>> journal() { return Map.of(); }
		};
	}

	/**
	 * Dispatches pending events, including the runnables nodeAdded posts. It runs 20 rounds
	 * because handling one event can post more.
	 */
	private static void flush(Display d) {
		for (int i = 0; i < 20; i++) while (d.readAndDispatch());
	}

	@Test
	void widgetPlacesNodesByLayoutZoomsAndMarksTheEventsNodes() {
		Display d = Display.getDefault();
		Shell shell = new Shell(d);
		shell.setLayout(new FillLayout());
		// The widget exists before the shell is sized, so the Resize that first lays out the map
		// reaches it.
		MapWidget map = new MapWidget(shell);
		shell.setSize(300, 200);
		shell.open();
		flush(d);
		for (int i = 1; i <= 6; i++) map.nodeAdded(node("n" + i));
		// The duplicate is filtered on the display thread, so the count below stays 6.
		map.nodeAdded(node("n1")); // already shown
		flush(d);
		assertEquals(6, map.nodeFiguresCount());
		java.util.Set<Point> seen = new java.util.HashSet<>();
		// Every type must keep the figures within the widget's width. All types except RANDOM must
		// also give six distinct locations.
		for (MapLayoutType t : MapLayoutType.values()) {
			map.setLayoutType(t);
			seen.clear();
			for (int i = 1; i <= 6; i++) {
				Rectangle b = map.figure("n" + i).getBounds();
				assertTrue(b.x >= 0 && b.right() <= map.getBounds().width, t + " " + b);
				seen.add(b.getLocation());
			}
			if (t != MapLayoutType.RANDOM) assertEquals(6, seen.size(), t.toString());
		}
		map.setLayoutType(MapLayoutType.SQUARE);
		Point p = map.figure("n6").getBounds().getLocation();
		Point z = p;
		for (int i = 0; i < 3; i++) { // scroll bars come on the way: the zoom stays
			map.zoomIn();
			flush(d);
			// Each step scales the expected position by 1.25, truncated, exactly as the layer
			// does.
			z = new Point((int) (z.x * 1.25), (int) (z.y * 1.25));
			assertEquals(z, map.figure("n6").getBounds().getLocation());
		}
		for (int i = 0; i < 3; i++) {
			map.zoomOut();
			flush(d);
		}
		// A tolerance of 3 absorbs the pixels lost to truncation over six zoom steps.
		assertEquals(p.x, map.figure("n6").getBounds().x, 3);

		// n2 is the origin of the shown event, and n3 is the origin of the one it refers to.
		map.showEvent(new BasicEvent(EventType.DEBUG_PRINTF, 42, 42, "n2"),
				new BasicEvent[] { new BasicEvent(EventType.DEBUG_PRINTF, 40, 40, "n3") });
		assertEquals(42, map.time());
		assertEquals(ColorPool.YELLOW.color(), map.figure("n2").getBackgroundColor());
		assertEquals(ColorPool.ORANGE.color(), map.figure("n3").getBackgroundColor());
		assertEquals(ColorPool.GRAY.color(), map.figure("n1").getBackgroundColor());
		map.clear();
		assertEquals(0, map.nodeFiguresCount());
		assertEquals(Long.MIN_VALUE, map.time());
		shell.dispose();
	}
}
