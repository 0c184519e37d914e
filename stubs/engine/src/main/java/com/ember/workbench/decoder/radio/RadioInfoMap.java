// Stand-in for the engine's map of a packet's duplicates.
package com.ember.workbench.decoder.radio;

import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.WeakHashMap;

/** The other originators (adapters) that heard the same packet; the stream notes them as it collapses duplicates. */
public class RadioInfoMap
{
    private static final Map<IEvent, RadioInfoMap> MAPS = Collections.synchronizedMap( new WeakHashMap<>() );

    private final Collection<String> originators = Collections.synchronizedSet( new LinkedHashSet<>() );

    /** @return the map of e, or null when no duplicate of e was heard */
    public static RadioInfoMap get( IEvent e ) { return MAPS.get( e ); }

    public static void addDuplicate( IEvent first, IEvent duplicate )
    {
        MAPS.computeIfAbsent( first, k -> new RadioInfoMap() ).originators.add( Event.getOriginatorId( duplicate ) );
    }

    public Collection<String> originators() { return originators; }
}
