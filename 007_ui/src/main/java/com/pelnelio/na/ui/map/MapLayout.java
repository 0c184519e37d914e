/*
 * Precomputes candidate node centres inside a bordered rectangle, then hands them out front-first
 * through nextPlacement and takes them back through reclaimPlacement. The static factories search
 * for a cell size. They start from the area each node would get and build a square or offset
 * hexagonal grid. They shrink the per-node area by 20 until the grid holds enough points or the
 * minimum area is reached. Both placement methods lock occupiedPoints.
 */
package com.pelnelio.na.ui.map;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Map 'layout' class
 * <p>
 * Utility class for computing positions of nodes in a {@link MapWidget} </p>
 * 
 */
public class MapLayout
    implements IMapLayout
{
   /**
    * Points handed out and not yet reclaimed; this list is also the lock for both lists.
    */
   private final List<Point> occupiedPoints = new ArrayList<Point>();
   /**
    * Remaining points, taken from the front; reclaimed points go back to the front, so they are
    * reused first.
    */
   private final List<Point> availablePoints;

   /**
    * Floor for the area per node in square pixels, and also the step by which the factories shrink
    * that area.
    */
   private static final int MINIMUM_AREA_PER_NODE = 20;

   private MapLayout( List<Point> points )
   {
      this.availablePoints = points;

   }

   /**
    * Returns null once every point has been handed out.
    */
   public Point nextPlacement()
   {
      synchronized( this.occupiedPoints )
      {
         if( this.availablePoints.size() > 0 )
         {
            Point p = this.availablePoints.remove( 0 );
            this.occupiedPoints.add( p );
            return p;
         }
         else
         {
            return null;
         }
      }
   }

   /**
    * Matches by coordinates, not identity, so every occupied copy with the same x and y is freed;
    * a point never handed out is ignored.
    */
   public void reclaimPlacement( Point p )
   {
      synchronized( this.occupiedPoints )
      {
         List<Point> toRemove = new ArrayList<Point>();

         for( Point pp : this.occupiedPoints )
         {
            if( pp.x == p.x && pp.y == p.y )
            {
               toRemove.add( pp );
            }
         }

         for( Point pp : toRemove )
         {
            this.occupiedPoints.remove( pp );
            this.availablePoints.add( 0, pp );
         }
      }
   }

   /**
    * Example: bounds 220 by 120, border 10 and 20 nodes give w 200, h 100, apn 1000 and side about
    * 31.6. Three rows of six points pass the bounds check, giving 18, so apn drops to 980 and the
    * grid is rebuilt. With nodeCount 0, apn is infinite and the layout is empty.
    */
   public static IMapLayout makeSquareGridLayout( int nodeCount, int border, int xBound, int yBound )
   {
      double h = yBound - (border * 2);
      double w = xBound - (border * 2);
      double area = h * w;
      double apn = area / nodeCount;

      double side;

      if( apn < MINIMUM_AREA_PER_NODE )
      {
         apn = MINIMUM_AREA_PER_NODE;
      }

      List<Point> pts = null;

      boolean done = false;

      while( !done )
      {
         side = Math.sqrt( apn );
         double cols = w / side;
         double rows = h / side;
         pts = new ArrayList<Point>();

         // Row and column counts are fractional, so the loops run to the next whole number and the
         // bounds check below drops cells that would cross the border.
         for( int i = 0; i < rows; i++ )
         {
            double c = cols;
            // Odd rows get one column fewer, but in the square grid they are not shifted.
            if( i % 2 == 1 )
            {
               c = cols - 1;
            }
            for( int j = 0; j < c; j++ )
            {
               Point p = new PrecisionPoint( (j * side) + border + (side / 2), (i * side) + border + (side / 2) );
               // A point is kept only if its cell's far edge lies within the border.
               if( (p.x + (side / 2) <= w + border) && (p.y + (side / 2) <= h + border) )
               {
                  pts.add( p );
               }
            }

         }

         // Once apn reaches the 20 floor the search stops even with fewer points than nodeCount,
         // so nextPlacement may run out.
         if( pts.size() >= nodeCount || apn <= MINIMUM_AREA_PER_NODE )
         {
            done = true;
         }
         else
         {
            apn = apn - MINIMUM_AREA_PER_NODE;
         }
      }

      return new MapLayout( pts );
   }

   /**
    * Runs the same search as the square grid, but rows are spaced by the hexagon height
    * side*sqrt(3)/2. Odd rows shift right by half a cell, so each centre sits between two in the
    * row above; side 20 gives a row spacing of about 17.3.
    */
   public static IMapLayout makeHexagonalGridLayout( int nodeCount, int border, int xBound, int yBound )
   {
      double h = yBound - (border * 2);
      double w = xBound - (border * 2);
      double area = h * w;
      double apn = area / nodeCount;

      double side;

      if( apn < MINIMUM_AREA_PER_NODE )
      {
         apn = MINIMUM_AREA_PER_NODE;
      }

      boolean done = false;
      ArrayList<Point> pts = null;
      while( !done )
      {
         side = Math.sqrt( apn );

         //    Calculate height of hexagon
         double alt = ( side * Math.sqrt( 3 ) ) / 2;
         double cols = w / side;

         //    Interlaces hexagons together
         double rows = h / alt;
         pts = new ArrayList<Point>();
         for( int i = 0; i < rows; i++ )
         {
            //each odd row has less columns
            //otherwise there would be an odd hexagon on the boundary
            //toward the far right
            double c = cols;
            if( i % 2 == 1 )
            {
               c = cols - 1;
            }
            for( int j = 0; j < c; j++ )
            {
               Point p = null;
               if( i % 2 == 1 )
               {
                  p = new PrecisionPoint( (j * side) + border + side, (i * alt) + border + (side / 2) );
               }
               else
               {
                  p = new PrecisionPoint( (j * side) + border + (side / 2), (i * alt) + border + (side / 2) );
               }

               if( (p.x + (side / 2) <= w + border) && (p.y + (side / 2) <= h + border) )
               {
                  pts.add( p );
               }
            }
         }

         if( pts.size() >= nodeCount || apn <= MINIMUM_AREA_PER_NODE )
         {
            done = true;
         }
         else
         {
            apn = apn - MINIMUM_AREA_PER_NODE;
         }
      }

      return new MapLayout( pts );
   }

   /**
    * Adds points about spaceBetweenPoints apart around a circle, walking down from 360 degrees; y
    * grows downward, so angles below 180 land above the centre. Example: radius 50 and spacing 20
    * give circumference 314 and 15 points; 360 % 15 is 0, so there is one point every 24 degrees.
    */
   static void addPointsOnCircle( List<Point> pts, Point center, int radius, int spaceBetweenPoints, int xBound, int yBound )
   {
      int centerX = center.x;
      int centerY = center.y;

      int circ = (int)(Math.PI * (radius * 2));

      int pointCount = circ / spaceBetweenPoints;

      // reduce to a count that divides 360 degrees evenly
      while( 360 % pointCount > 0 )
      {
         pointCount--;
      }

      int degreeSpace = 360 / pointCount;

      // With a 24-degree step the loop visits 360, 336 ... 24 and never 0, so the rightmost point
      // comes from j = 360 in the last branch.
      for( int j = 360; j > 0; j = j - degreeSpace )
      {
         int locY = 0;
         int locX = 0;

         // Each quadrant folds the angle back into 0..90 and sets the signs of the sine and cosine
         // offsets by hand.
         if( j >= 0 && j <= 90 )
         {
            locY = centerY - (int)Math.round( radius * Math.sin( Math.toRadians( j ) ) );
            locX = centerX + (int)Math.round( radius * Math.cos( Math.toRadians( j ) ) );
         }
         else if( j > 90 && j < 180 )
         {
            int degs = 90 - (j - 90);
            locY = centerY - (int)Math.round( radius * Math.sin( Math.toRadians( degs ) ) );
            locX = centerX - (int)Math.round( radius * Math.cos( Math.toRadians( degs ) ) );

         }
         else if( j >= 180 && j <= 270 )
         {
            int degs = j - 180;
            locY = centerY + (int)Math.round( radius * Math.sin( Math.toRadians( degs ) ) );
            locX = centerX - (int)Math.round( radius * Math.cos( Math.toRadians( degs ) ) );
         }
         else if( j > 270 )
         {
            int degs = 90 - (j - 270);
            locY = centerY + (int)Math.round( radius * Math.sin( Math.toRadians( degs ) ) );
            locX = centerX + (int)Math.round( radius * Math.cos( Math.toRadians( degs ) ) );
         }

         // The strict comparisons also drop points lying exactly on the zero edges or on the
         // bounds.
         if( locX > 0 && locY > 0 && locX < xBound && locY < yBound )
         {
            pts.add( new Point( locX, locY ) );
         }
      }
   }
}
