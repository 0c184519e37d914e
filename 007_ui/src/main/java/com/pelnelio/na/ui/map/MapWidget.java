/*
 * Shows the capture's nodes as labelled draw2d figures on a scrolling canvas. nodeAdded may be
 * called from any thread; it posts work to the display thread, which creates the figure, records
 * it by id and places it. To place a figure, the current IMapLayout is asked for its next point,
 * which is then scaled by the zoom. A full layout leads to relayout, which makes a fresh layout
 * from layoutType and places every figure again in the order the nodes arrived. Zooming scales the
 * positions already placed through MapLayer, while relayout puts the zoom back to 1. The figures
 * map and the layer must hold the same figures, so clear empties both.
 */
package com.pelnelio.na.ui.map;

import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.node.INode;
import com.pelnelio.ss.platform.api.rcp.ui.ColorPool;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The network map: one labelled figure per node of the capture, placed by the chosen
 * {@link MapLayoutType}. {@link #showEvent} marks the node the event came from (and those of the
 * other events it refers to). Nodes may be reported from any thread; figures change on the display
 * thread.
 */
public class MapWidget extends FigureCanvas implements IMapWidget
{
    /** Each zoom step scales the figures' positions by this factor, or its inverse. */
    static final double ZOOM_STEP = 1.25;

    /**
     * The canvas contents; nodeLayer adds its figures to this panel.
     */
    private final Panel panel = new Panel();
    private final MapLayer nodeLayer = new MapLayer( panel );
    /** Figures by node id, in the order the nodes appeared. */
    private final Map<String, Label> figures = new LinkedHashMap<>();
    /**
     * DEFAULT until setLayoutType is called.
     */
    private MapLayoutType layoutType = MapLayoutType.DEFAULT;
    /**
     * Null until the first relayout, which the first Resize triggers; place treats a null layout
     * as one that is full.
     */
    private IMapLayout layout;
    /**
     * The factor applied to new points, so a node added after zooming lands where the zoomed
     * figures already are.
     */
    private double zoom = 1;
    /** The size the figures were last placed for on a Resize. */
    private org.eclipse.swt.graphics.Point size;
    /**
     * Long.MIN_VALUE means no event is shown.
     */
    private long time = Long.MIN_VALUE;
    private ISelectionProvider selectionProvider;

    public MapWidget( Composite parent )
    {
        super( parent );
        // Figures stay where they were put (MapLayer moves them directly); the panel grows to hold them.
        panel.setLayoutManager( new XYLayout()
        {
            // Returning the current bounds makes XYLayout keep each figure exactly where it was
            // set.
            @Override public Object getConstraint( IFigure f ) { return f.getBounds(); }
        } );
        panel.setBackgroundColor( ColorPool.WHITE.color() );
        setContents( panel );
        // Grids are sized by the bounds, so a new size places the figures again; scroll bars coming
        // or going also send Resize, with the size unchanged.
        addListener( SWT.Resize, e -> {
            // size starts null, so the first Resize always lays the figures out.
            if( !getSize().equals( size ) )
            {
                size = getSize();
                relayout();
            }
        } );
    }

    /** Places all figures again with the given layout type, at zoom 1. */
    public void setLayoutType( MapLayoutType type )
    {
        layoutType = type;
        relayout();
    }

    private void relayout()
    {
        // Layout points are unscaled, so the zoom must go back to 1 before every figure is placed
        // again.
        zoom = 1;
        // A fresh layout, so grid points are handed out again from the first one.
        layout = layoutType.createLayout( this );
        // The figures are placed in arrival order with mayRelayout false. This stops relayout from
        // recursing, so figures beyond a full grid's capacity go to the top left.
        for( Label f : figures.values() )
            place( f, false );
        panel.revalidate();
    }

    /**
     * Centres the figure on the layout's next point. When a grid is full it is made again for the
     * new count if mayRelayout; otherwise the figure goes to the top left.
     */
    private void place( IFigure f, boolean mayRelayout )
    {
        // A null layout and an exhausted layout are handled the same way.
        Point p = layout == null ? null : layout.nextPlacement();
        if( p == null && mayRelayout )
        {
            relayout();
            return;
        }
        if( p == null )
            p = new Point( 0, 0 );
        Dimension d = f.getPreferredSize();
        // The figure is centred on the scaled point and clamped at 0. For example, point (27, 27)
        // at zoom 1 with a 20x14 label gives x 17 and y 20, while a point closer to the edge than
        // half the label's size gives 0.
        f.setBounds( new Rectangle( Math.max( 0, (int) ( p.x * zoom ) - d.width / 2 ),
            Math.max( 0, (int) ( p.y * zoom ) - d.height / 2 ), d.width, d.height ) );
    }

    @Override public void nodeAdded( INode node )
    {
        // Checked before the post, because getDisplay fails on a disposed widget.
        if( isDisposed() )
            return;
        getDisplay().asyncExec( () -> {
            // Checked again because the widget can be disposed before the runnable runs. A
            // repeated node id is ignored, so each node has one figure.
            if( isDisposed() || figures.containsKey( node.id() ) )
                return;
            Label f = new Label( node.id() );
            f.setBorder( new LineBorder( ColorPool.DARKER_GRAY.color(), 1 ) );
            f.setOpaque( true );
            f.setBackgroundColor( ColorPool.GRAY.color() );
            f.setToolTip( new Label( "Node " + node.id() ) );
            // Pressing a node selects it through the selection provider, if one is set.
            f.addMouseListener( new MouseListener.Stub()
            {
                @Override public void mousePressed( MouseEvent me )
                {
                    if( selectionProvider != null )
                        selectionProvider.setSelection( new StructuredSelection( node ) );
                }
            } );
            // Stored before place, so that a relayout started by place also positions this figure.
            figures.put( node.id(), f );
            // Added before it is sized: the label takes its font from the panel.
            nodeLayer.add( f );
            // mayRelayout is true, so a grid that is now full is rebuilt for the larger node
            // count.
            place( f, true );
            panel.revalidate();
        } );
    }

    @Override public void showEvent( IEvent evt, IEvent[] otherRefs )
    {
        // Every figure goes back to gray first so that marks from the previous event do not stay.
        for( Label f : figures.values() )
            f.setBackgroundColor( ColorPool.GRAY.color() );
        time = evt == null ? Long.MIN_VALUE : evt.startTime();
        if( otherRefs != null )
            for( IEvent e : otherRefs )
                mark( e, ColorPool.ORANGE );
        // The event itself is marked last, so yellow wins when its originator is also the
        // originator of a referred event.
        mark( evt, ColorPool.YELLOW );
    }

    private void mark( IEvent e, ColorPool colour )
    {
        // Figures are looked up by originator id, so events from nodes that are not shown change
        // nothing.
        Label f = e == null ? null : figures.get( Event.getOriginatorId( e ) );
        if( f != null )
            f.setBackgroundColor( colour.color() );
    }

    @Override public void setSelectionProvider( ISelectionProvider sp )
    {
        this.selectionProvider = sp;
    }

    @Override public void zoomIn()
    {
        // The factor for future points and the positions of existing figures are scaled by the
        // same step, so old and new placements stay consistent.
        zoom *= ZOOM_STEP;
        nodeLayer.zoom( ZOOM_STEP );
        panel.revalidate();
    }

    @Override public void zoomOut()
    {
        // Dividing by the same step undoes a zoom in, apart from the pixels the layer's truncation
        // has lost.
        zoom /= ZOOM_STEP;
        nodeLayer.zoom( 1 / ZOOM_STEP );
        panel.revalidate();
    }

    @Override public Control control()
    {
        return this;
    }

    /** Removes all nodes and the shown event. */
    @Override public void clear()
    {
        // The layer and the map are cleared together. relayout then creates a new layout, so the
        // next node gets the first point again.
        nodeLayer.removeAll();
        figures.clear();
        time = Long.MIN_VALUE;
        relayout();
    }

    /** @return start time of the event last shown, or Long.MIN_VALUE */
    @Override public long time()
    {
        return time;
    }

    @Override public int nodeFiguresCount()
    {
        // The count comes from the layer, which holds the same figures as the map.
        return nodeLayer.figureCount();
    }

    /** @return figure of the node, or null */
    IFigure figure( String nodeId )
    {
        return figures.get( nodeId );
    }
}
