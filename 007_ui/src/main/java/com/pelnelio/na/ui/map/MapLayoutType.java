/*
 * Names the placement strategies shown to users by title and builds the matching IMapLayout from a
 * widget's current bounds and node figure count. Grid types go through createGridLayout, which
 * returns null when the widget has zero width or height. RANDOM yields an endless supply of random
 * points.
 */
package com.pelnelio.na.ui.map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Rectangle;

public enum MapLayoutType
{
   DEFAULT( "Default Placement" ),
   RANDOM( "Random Placement" ),
   SQUARE( "Square Grid" ),
   HEX( "Hexagonal Grid" );

   private String title;

   private MapLayoutType( String title )
   {
      this.title = title;
   }

   /**
    * Returns the display title, not the constant name.
    */
   @Override
   public String toString()
   {
      return this.title;
   }

   public IMapLayout createLayout( IMapWidget w )
   {
      switch( this )
      {
         case DEFAULT:
            return createGridLayout( w.getBounds(), w.nodeFiguresCount(), this );

         case RANDOM:
            return createRandomLayout( w.getBounds() );

         case SQUARE:
            return createGridLayout( w.getBounds(), w.nodeFiguresCount(), this );

         case HEX:
            return createGridLayout( w.getBounds(), w.nodeFiguresCount(), this );

         default:
            return createRandomLayout( w.getBounds() );
      }
   }

   static IMapLayout createGridLayout( Rectangle bounds, int count, MapLayoutType type )
   {
      int xBound = bounds.width;
      int yBound = bounds.height;
      // Zero width or height gives a null layout, which callers must handle.
      if( xBound == 0 || yBound == 0 )
      {
         return null;
      }

      int nc = count;
      int border = 10;

      IMapLayout layout = null;

      switch( type )
      {
         // Ignores count and sizes the grid for a field ten times the widget's height with cells
         // about 60 pixels apart. For 600 by 400 bounds, 10 columns and 66 rows give nc 660 over a
         // 600 by 4000 area, so points continue below the visible area.
         case DEFAULT:
         {

            // making artificially tall boundary
            int defaultYBound = yBound * 10;

            // seeing how many spaces would be possible given specified layout dimensions 
            int cols = xBound / 60;
            int rows = defaultYBound / 60;
            nc = cols * rows;

            layout = MapLayout.makeSquareGridLayout( nc, border, xBound, defaultYBound );
            break;
         }

         case SQUARE:
            layout = MapLayout.makeSquareGridLayout( nc, border, xBound, yBound );
            break;

         case HEX:
            layout = MapLayout.makeHexagonalGridLayout( nc, border, xBound, yBound );
            break;

         default:
            break;
      }

      return layout;
   }

   public static IMapLayout createRandomLayout( final Rectangle bounds )
   {

      // Each call draws a fresh point inside the bounds shrunk by 20 at the right and bottom only,
      // so x and y can be 0. Points may repeat, null is never returned, and reclaimPlacement does
      // nothing.
      return new IMapLayout()
      {
         @Override
         public Point nextPlacement()
         {
            int border = 20;

            int xBound = bounds.width - border;
            int yBound = bounds.height - border;

            int randX = (int)(xBound * Math.random());
            int randY = (int)(yBound * Math.random());

            return new Point( randX, randY );
         }

         @Override
         public void reclaimPlacement( Point p )
         {
           
         }
      };
   }
}
