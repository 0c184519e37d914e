// Stand-in for the engine's node of a capture.
package com.pelnelio.capture.node;

import com.pelnelio.core.util.JournaledValue;

import java.util.Map;

/** A node seen in a stream, with the journal of what its decoded node frames said. */
public interface INode
{
    /** @return the originator id of the node's events */
    String id();

    /** @return time (microseconds) the node was first seen */
    long startTime();

    /** @return the journaled values by field name, in the order they were first seen */
    Map<String, JournaledValue<?>> journal();
}
