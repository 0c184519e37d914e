// Stand-in for the engine's node state cache listener.
package com.pelnelio.capture.node;

/** Hears the nodes of a stream as the node state cache learns of them. */
public interface INodeStateListener
{
    /** A node was seen for the first time. May be called from any thread. */
    void nodeAdded( INode node );
}
