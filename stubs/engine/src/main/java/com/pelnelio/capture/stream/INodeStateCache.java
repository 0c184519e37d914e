// Stand-in for the capture library's node state cache of a stream.
package com.pelnelio.capture.stream;

import com.pelnelio.capture.node.INode;
import com.pelnelio.capture.node.INodeStateListener;

import java.util.Collection;

/** The nodes seen in a stream. */
public interface INodeStateCache
{
    /** @return the nodes in the order first seen */
    Collection<INode> nodes();

    /** @return the node of an originator, or null */
    INode node( String originator );

    /** Adds a listener; it hears of the nodes already known first. */
    void addListener( INodeStateListener l );
}
