/*
 * Draws one TimelinePoint on a Timeline as a draw2d polygon: an arrow flag for most point types
 * and a line topped by a small triangle for segment boundaries. The constructor styles it by type,
 * and drawAt rebuilds its points for a given x and timeline size. Hovering fills the flag and
 * shows the point's description in the timeline's shared flag label. Leaving clears the fill and
 * hides that label again.
 */
package com.pelnelio.na.ui.timeline;

import com.pelnelio.capture.timeline.TimelinePoint;
import com.pelnelio.ss.platform.api.rcp.ui.ColorPool;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.Polygon;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class TimelineFlag extends Polygon implements MouseMotionListener {

	private final TimelinePoint tp;
	private final Timeline timeline;
	private boolean showBehindSample = false;
	public static final int
		FLAG_HEIGHT = 10;
	private static final int
		FLAG_WIDTH = 12,
		SEGMENT_SIZE = 8;

	/**
	 * Styles the flag by the point's type; a colour carried by the point then replaces the type's
	 * colour for both outline and fill. Every type handled in the switch sets showBehindSample,
	 * and a type not listed keeps the default style and false.
	 */
	TimelineFlag(TimelinePoint tp, Timeline timeline) {
		this.tp = tp;
		this.timeline = timeline;
		switch (tp.type()) {
		case BOOKMARK_GROUP:
		case BOOKMARK_PACKET:
		case GENERIC:
			this.setLineWidth(2);
			this.setForegroundColor(ColorPool.YELLOW.color());
			this.setBackgroundColor(ColorPool.YELLOW.color());
			showBehindSample = true;
			break;
		case SEGMENT_BOUNDARY:
			this.setLineWidth(1);
			this.setLineStyle(Graphics.LINE_SOLID);
			this.setForegroundColor(ColorPool.DARKER_GRAY.color());
			this.setBackgroundColor(ColorPool.DARKER_GRAY.color());
			showBehindSample = true;
			break;
		case SEARCH_RESULT:
			this.setLineWidth(2);
			this.setLineStyle(Graphics.LINE_SOLID);
			this.setForegroundColor(ColorPool.ORANGE.color());
			this.setBackgroundColor(ColorPool.ORANGE.color());
			showBehindSample = true;
			break;
		case OUT_OF_SEQUENCE:
			this.setLineWidth(2);
			this.setForegroundColor(ColorPool.RED.color());
			this.setBackgroundColor(ColorPool.RED.color());
			showBehindSample = true;
			break;
		case NODE_EVENT:
			this.setLineStyle(Graphics.LINE_DASH);
			this.setLineStyle(Graphics.LINE_DOT);
			this.setForegroundColor(ColorPool.MAGENTA.color());
			this.setBackgroundColor(ColorPool.MAGENTA.color());
			showBehindSample = true;
			break;
		}
		
		if (tp.rgb() != null) {
			Color c = ColorPool.color(tp.rgb());
			this.setForegroundColor(c);
			this.setBackgroundColor(c);			
		}
		this.addMouseMotionListener(this);
	}

	public boolean isBehind() {
		return showBehindSample;
	}

	public TimelinePoint point() {
		return tp;
	}
	
	/**
	 * Segment boundaries get a line with a triangle cap, and every other listed type gets an
	 * arrow.
	 */
	public void drawAt(int x, int timelineWidth, int timelineHeight) {
		switch (tp.type()) {
		case BOOKMARK_GROUP:
		case BOOKMARK_PACKET:
		case GENERIC:
		case SEARCH_RESULT:
		case OUT_OF_SEQUENCE:
		case NODE_EVENT:
			drawArrowAt(x, timelineWidth, timelineHeight);
			break;
		case SEGMENT_BOUNDARY:
			drawLineAt(x, timelineWidth, timelineHeight);
			break;
		}
	}

	/**
	 * The outline runs down the full height, back up to FLAG_HEIGHT, out to a tip and closes to
	 * the top, which forms a triangle. With a 400-pixel-wide timeline and x=300, the tip lands at
	 * (288, 5), pointing left toward the centre.
	 */
	private void drawArrowAt(int x, int timelineWidth, int timelineHeight) {
		// Arrow flag, pointing towards the middle of the timeline
		this.removeAllPoints();
		this.addPoint(new Point(x, 0));
		this.addPoint(new Point(x, timelineHeight));
		this.addPoint(new Point(x, FLAG_HEIGHT));
		if (x > timelineWidth / 2) this.addPoint(new Point(x - FLAG_WIDTH, FLAG_HEIGHT / 2));
		else this.addPoint(new Point(x + FLAG_WIDTH, FLAG_HEIGHT / 2));
	}
	
	/**
	 * The cap is a downward triangle whose base spans SEGMENT_SIZE along the top; for x=100 its
	 * corners are (96,0), (104,0) and (100,8).
	 */
	private void drawLineAt(int x, int timelineWidth, int timelineHeight) {
		// Gray segment boundaries
		this.removeAllPoints();
		this.addPoint(new Point(x, timelineHeight));
		this.addPoint(new Point(x, SEGMENT_SIZE));
		this.addPoint(new Point(x-(SEGMENT_SIZE/2), 0));
		this.addPoint(new Point(x+(SEGMENT_SIZE/2), 0));
		this.addPoint(new Point(x, SEGMENT_SIZE));
	}

	@Override
	public void mouseDragged(MouseEvent me) {
	}

	/**
	 * Fills the flag and registers it with the timeline as the entered flag. It then shows the
	 * description just below FLAG_HEIGHT, sized to the text plus 2 pixels. The label goes to the
	 * left of the flag when the mouse is past the timeline's middle. A 62x14 label for a flag at
	 * x=300 on a 400-wide timeline sits at (226, 10).
	 */
	@Override
	public void mouseEntered(MouseEvent me) {
		Label flagText = timeline.flagTextLabel();
		Panel panel = timeline.panel();
		int w = timeline.getSize().x;
		this.setFill(true);

		String t = tp.description();
		timeline.setCurrentlyEnteredFlag(this);
		flagText.setText(t);
		Color textColor = ColorPool.setBrightness(
				this.getForegroundColor(), 200);
		flagText.setForegroundColor(textColor);
		flagText.setBackgroundColor(ColorPool.BLACK.color());
		Dimension d = FigureUtilities.getTextExtents(t, flagText.getFont());
		d.width += 2;
		d.height += 2;
		Point topleft = new Point(this.getStart().x, 0);
		if (me.x > w / 2)
			panel.setConstraint(flagText, new Rectangle(topleft.x - FLAG_WIDTH
					- d.width, topleft.y + FLAG_HEIGHT, d.width, d.height));
		else
			panel.setConstraint(flagText, new Rectangle(topleft.x + FLAG_WIDTH,
					topleft.y + FLAG_HEIGHT, d.width, d.height));
		flagText.setVisible(true);
	}

	/**
	 * Reverses mouseEntered by dropping the fill, clearing the entered flag and hiding the label.
	 */
	@Override
	public void mouseExited(MouseEvent me) {
		this.setFill(false);
		timeline.setCurrentlyEnteredFlag(null);
		timeline.flagTextLabel().setVisible(false);
	}

	@Override
	public void mouseHover(MouseEvent me) {
		
	}

	@Override
	public void mouseMoved(MouseEvent me) {
		
	}

}
