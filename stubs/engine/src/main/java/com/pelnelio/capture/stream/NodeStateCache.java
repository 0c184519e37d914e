// Stand-in for the capture library's node state cache of a stream.
package com.pelnelio.capture.stream;

import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.node.INode;
import com.pelnelio.capture.node.INodeStateListener;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.core.util.JournaledValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One node per originator whose node info frames (FRAME_NODEINFO) were decoded; each field of those
 * frames is journaled with the event's time whenever its value changes.
 */
public class NodeStateCache implements INodeStateCache
{
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final List<INodeStateListener> listeners = new CopyOnWriteArrayList<>();

    public void add( IEvent e )
    {
        if( !e.data().keys().contains( EventKey.FRAME_NODEINFO ) )
            return;
        String id = String.valueOf( Event.getOriginatorId( e ) );
        Node n;
        boolean added = false;
        synchronized( this )
        {
            n = nodes.get( id );
            if( n == null )
            {
                n = new Node( id, e.startTime() );
                nodes.put( id, n );
                added = true;
            }
            for( String f : e.data().subkeys( EventKey.FRAME_NODEINFO ) )
                cast( n.journal.computeIfAbsent( f, JournaledValue::new ) ).set( e.startTime(), value( e, f ) );
        }
        if( added )
            for( INodeStateListener l : listeners )
                l.nodeAdded( n );
    }

    @SuppressWarnings( "unchecked" )
    private static JournaledValue<Object> cast( JournaledValue<?> v ) { return (JournaledValue<Object>) v; }

    private static Object value( IEvent e, String f ) { return e.data().get( EventKey.FRAME_NODEINFO, f ); }

    @Override public synchronized Collection<INode> nodes() { return new ArrayList<>( nodes.values() ); }

    @Override public synchronized INode node( String originator ) { return nodes.get( originator ); }

    @Override public void addListener( INodeStateListener l )
    {
        listeners.add( l );
        nodes().forEach( l::nodeAdded );
    }

    private static final class Node implements INode
    {
        private final String id;
        private final long startTime;
        private final Map<String, JournaledValue<?>> journal = new LinkedHashMap<>();

        Node( String id, long startTime ) { this.id = id; this.startTime = startTime; }

        @Override public String id() { return id; }

        @Override public long startTime() { return startTime; }

        @Override public Map<String, JournaledValue<?>> journal() { return journal; }

        @Override public String toString() { return "Node " + id; }
    }
}
