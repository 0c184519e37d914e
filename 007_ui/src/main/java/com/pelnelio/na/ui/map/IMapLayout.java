/*
 * Hands out placement points one at a time and takes back freed ones.
 */
package com.pelnelio.na.ui.map;

import org.eclipse.draw2d.geometry.Point;

public interface IMapLayout 
{
    public Point nextPlacement();
    public void reclaimPlacement( Point p );
}
