// Stand-in for the engine's stream (an opened or live capture).
package com.ember.workbench.core;

import com.pelnelio.capture.event.IEventListener;
import com.pelnelio.capture.security.SecurityProfile;
import com.pelnelio.capture.stream.EventCache;
import com.pelnelio.capture.stream.INodeStateCache;
import com.pelnelio.capture.stream.IStreamProblemListener;
import com.pelnelio.capture.stream.StreamInfo;
import com.pelnelio.capture.stream.TimelineCache;
import com.pelnelio.isd_file.IWorkbenchStorage;

import java.util.List;

/**
 * A capture's events and what is known of them. Events given to newEvent go through the engine's
 * step (decoders, groupers) into the caches.
 */
public interface IStream extends IEventListener
{
    StreamInfo info();

    /** @return the storage the stream was made with, or null */
    IWorkbenchStorage storage();

    EventCache cache();

    TimelineCache timelineCache();

    INodeStateCache nodeStateCache();

    /** @return the security profiles the stream came with */
    List<SecurityProfile> securityProfiles();

    void addProblemListener( IStreamProblemListener l );

    /** Tells the problem listeners of a problem. */
    void problem( String message, Throwable cause );

    /** No more events come: open groups are handed on and the timeline cache is closed. */
    void finish();
}
