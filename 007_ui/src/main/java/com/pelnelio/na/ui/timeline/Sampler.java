/*
 * Bundles an IntSampler with the draw2d figures that plot it: a filled polygon, a line and two
 * opaque labels. The figures are only created and styled here and are placed elsewhere. Value
 * queries go straight to the wrapped sampler.
 */
package com.pelnelio.na.ui.timeline;

import com.pelnelio.core.util.IntSampler;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Polygon;
import org.eclipse.draw2d.Polyline;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

class Sampler {

	private final IntSampler sampler;
	private final Polygon polygon;
	private final Polyline line;
	private final Label max, annotation;
	/**
	 * Starts at 0 and changes only through setMaxRate; nothing here computes it.
	 */
	private double maxRate;
	
	/**
	 * Both labels get the line colour for text over an opaque textBg background. The polygon uses
	 * polyCol for its outline and its fill.
	 */
	Sampler(IntSampler sampler, Color lineCol, Color polyCol, Color textBg, Font f) {
		this.sampler = sampler;
		polygon = new Polygon();
		polygon.setFill(true);
		polygon.setBackgroundColor(polyCol);
		polygon.setForegroundColor(polyCol);
		
		line = new Polyline();
		line.setForegroundColor(lineCol);

		max = new Label();
		max.setFont(f);
		max.setOpaque(true);
		max.setBackgroundColor(textBg);
		max.setForegroundColor(lineCol);
		
		maxRate = 0;
		
		annotation = new Label();
		annotation.setFont(f);
		annotation.setOpaque(true);
		annotation.setBackgroundColor(textBg);
		annotation.setForegroundColor(lineCol);
		
	}
	
	public double maxRate() {
		return maxRate;
	}

	public void setMaxRate(double rate) {
		this.maxRate = rate;
	}
	
	public Label annotation() {
		return annotation;
	}
	
	public Label maxLabel() {
		return max;
	}

	public Polygon samplesPolygon() {
		return polygon;
	}
	
	public Polyline averageLine() {
		return line;
	}

	/**
	 * Returns the wrapped sampler's value for the span from t0 to t1.
	 */
	public int value(long t0, long t1) {
		return sampler.value(t0, t1);
	}
	
}
