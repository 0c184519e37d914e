/*
 * Contract for a map view that also receives node state changes; MapLayoutType reads its bounds
 * and node figure count to size a placement layout.
 */
package com.pelnelio.na.ui.map;

import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.node.INodeStateListener;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public interface IMapWidget extends INodeStateListener 
{

    void showEvent( IEvent evt, IEvent[] otherRefs );

    void setSelectionProvider( ISelectionProvider sp );

    void dispose();

    void zoomIn();

    void zoomOut();

    Control control();

    void clear();

    long time();

    Rectangle getBounds();

    int nodeFiguresCount();

}
