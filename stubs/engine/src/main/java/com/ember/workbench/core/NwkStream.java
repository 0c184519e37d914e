// Stand-in for the engine's stream implementation.
package com.ember.workbench.core;

import com.ember.workbench.decoder.DecoderEngine;
import com.ember.workbench.decoder.radio.RadioInfoMap;
import com.ember.workbench.storage.StorageUtil;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.group.GroupEvent;
import com.pelnelio.capture.security.SecurityProfile;
import com.pelnelio.capture.stream.EventCache;
import com.pelnelio.capture.stream.INodeStateCache;
import com.pelnelio.capture.stream.IStreamProblemListener;
import com.pelnelio.capture.stream.NodeStateCache;
import com.pelnelio.capture.stream.StreamInfo;
import com.pelnelio.capture.stream.TimelineCache;
import com.pelnelio.isd_file.IWorkbenchStorage;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/** See StreamUtil.createStream. */
final class NwkStream implements IStream
{
    /** Packets this close (microseconds) with equal bytes from other originators are duplicates. */
    private static final long DUPLICATE_WINDOW = 1000;

    private final StreamInfo info = new StreamInfo();
    private final IWorkbenchStorage storage;
    private final boolean record, collapse;
    private final EventCache cache = new EventCache();
    private final TimelineCache timeline = new TimelineCache();
    private final NodeStateCache nodes = new NodeStateCache();
    private final List<IStreamProblemListener> problemListeners = new CopyOnWriteArrayList<>();
    private final List<SecurityProfile> profiles;
    private final ArrayDeque<IEvent> recent = new ArrayDeque<>();
    private final DecoderEngine engine = new DecoderEngine( null, this::decoded );

    NwkStream( IWorkbenchStorage storage, boolean record, boolean collapse )
    {
        this.storage = storage;
        this.record = record;
        this.collapse = collapse;
        if( storage != null )
            StorageUtil.readStreamInfo( storage, info );
        profiles = storage == null ? List.of() : StorageUtil.readSecurityProfiles( storage );
    }

    @Override public void newEvent( IEvent e )
    {
        if( record && !e.type().doNotSave() )
        {
            try
            {
                storage.appendEvent( e, false );
            }
            catch( IOException x )
            {
                problem( "Cannot save event: " + x.getMessage(), x );
            }
        }
        if( collapse && e.type().isPacket() && duplicate( e ) )
            return;
        engine.newEvent( e );
    }

    /** @return whether e repeats a recent packet of another originator (then noted in its RadioInfoMap) */
    private synchronized boolean duplicate( IEvent e )
    {
        while( !recent.isEmpty() && recent.peekFirst().startTime() < e.startTime() - DUPLICATE_WINDOW )
            recent.removeFirst();
        byte[] bytes = EventUtil.getPacketTrace( e );
        for( IEvent r : recent )
            if( r.type() == e.type() && !Objects.equals( Event.getOriginatorId( r ), Event.getOriginatorId( e ) )
                && Arrays.equals( EventUtil.getPacketTrace( r ), bytes ) )
            {
                RadioInfoMap.addDuplicate( r, e );
                return true;
            }
        recent.addLast( e );
        return false;
    }

    private void decoded( IEvent e )
    {
        if( e instanceof GroupEvent )
            ( (GroupEvent) e ).events().forEach( m -> m.setFlagBits( EventUtil.FLAG_GROUPED ) );
        cache.add( e );
        timeline.add( e );
        nodes.add( e );
    }

    @Override public void finish()
    {
        engine.finish();
        timeline.close();
    }

    @Override public void problem( String message, Throwable cause )
    {
        problemListeners.forEach( l -> l.problem( message, cause ) );
    }

    @Override public StreamInfo info() { return info; }
    @Override public IWorkbenchStorage storage() { return storage; }
    @Override public EventCache cache() { return cache; }
    @Override public TimelineCache timelineCache() { return timeline; }
    @Override public INodeStateCache nodeStateCache() { return nodes; }
    @Override public List<SecurityProfile> securityProfiles() { return profiles; }
    @Override public void addProblemListener( IStreamProblemListener l ) { problemListeners.add( l ); }
}
