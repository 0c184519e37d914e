/*
 * Keeps a list of draw2d figures mirrored into a shared Panel, so one group of figures can be
 * zoomed, moved, hidden, repainted or cleared together. All methods except figureCount and figures
 * lock on one monitor object. Those two read the list without the lock, and figures returns the
 * live list rather than a copy.
 */
package com.pelnelio.na.ui.map;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class MapLayer
{
    protected Panel panel;
    protected List<IFigure> figures = new ArrayList<>();

    protected Object monitor = new Object();
    
    public MapLayer( Panel panel ) 
    {
        this.panel = panel;
    }

    /**
     * Scales each figure's position from its current bounds and leaves sizes unchanged. Repeated
     * calls compound and truncate: x 7 zoomed by 0.5 becomes 3, and zooming by 2 afterwards gives
     * 6, not 7.
     */
    public void zoom( double zoom )
    {
        synchronized(monitor)
        {
            for( IFigure figure : figures )
            {
                Rectangle r = figure.getBounds();
                
                figure.setLocation( new Point( (int)(r.x*zoom), (int)(r.y*zoom) ));
            }
        }
    }
    
    public int figureCount()
    {
        return figures.size();
    }
    
    public List<IFigure> figures()
    {
        return figures;
    }
    
    /**
     * An index out of range is ignored silently; indexes follow the order in which figures were
     * added.
     */
    public void moveTo( int index, int x, int y )
    {
        synchronized( monitor )
        {
            if( (index < 0) || (index  >= figures.size()) )
            {
                return;
            }
            IFigure figure = figures.get( index );
            figure.setLocation( new Point( x, y) );
        }
    }
    
    /**
     * Returns null for an index out of range, otherwise a new Point holding the figure's top-left
     * corner.
     */
    public Point getLocation( int index )
    {
        synchronized( monitor )
        {
            if( (index < 0) || (index  >= figures.size()) )
            {
                return null;
            }
            IFigure figure = figures.get( index );
            return new Point( figure.getBounds().x, figure.getBounds().y );
        }

    }
 
    public boolean contains( int x, int y )
    {
        synchronized( monitor )
        {
            for( IFigure figure : figures )
            {
                if (figure.getBounds().contains( x, y )) return true;
            }
            return false;
        }
    }
    
    public void add( IFigure figure )
    {
        synchronized( monitor )
        {
            figures.add( figure );
            panel.add( figure, figure.getBounds() );
        }
    }

    /**
     * The list and the panel are checked separately, so a figure held by only one of them is still
     * removed from it.
     */
    public void remove( IFigure figure )
    {
        synchronized( monitor )
        {
            if(  figures.contains(  figure ) )
            {
                figures.remove(  figure );
            }
            
            if ( panel.getChildren().contains( figure ) )
            {
                panel.remove( figure );
            }
        }

    }
    
    
    public void setVisible( boolean visible )
    {
        synchronized(monitor)
        {
            for( IFigure figure : figures )
            {
                figure.setVisible( visible );
            }
        }
    }
    
    
    public void repaint()
    {
        synchronized( monitor )
        {
            for( IFigure figure : figures )
            {
                figure.repaint();
            }
        }
    }
    
    /**
     * Only figures in the list are removed from the panel; other panel children stay.
     */
    public void removeAll() 
    {
        synchronized(monitor)
        {
            for( IFigure figure : figures ) {
                panel.remove( figure );
            }
            figures.clear();
        }

    }
    
}
