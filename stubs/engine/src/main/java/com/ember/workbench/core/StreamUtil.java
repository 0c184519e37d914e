// Stand-in for the engine's stream helpers.
package com.ember.workbench.core;

import com.ember.workbench.EmberWorkbench;
import com.ember.workbench.storage.StorageDataSource;
import com.pelnelio.capture.security.SecurityProfile;
import com.pelnelio.isd_file.IWorkbenchStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

public final class StreamUtil
{
    /** Engine preference: the user's stored network keys, hex, separated by commas. */
    public static final String SECURITY_KEYS = "securityKeys";

    private StreamUtil() { }

    /**
     * A stream fed by source (if not null). Its real time and security profiles come from storage
     * (if not null).
     *
     * @param record whether events are also appended to storage as they come (a live capture)
     * @param collapseDuplicates whether a packet that another originator heard within 1 ms with the
     *            same bytes is kept only as a duplicate (RadioInfoMap) of the first
     */
    public static IStream createStream( StorageDataSource source, IWorkbenchStorage storage, boolean record,
        boolean collapseDuplicates )
    {
        NwkStream s = new NwkStream( storage, record, collapseDuplicates );
        if( source != null )
            source.setStream( s );
        return s;
    }

    /**
     * @param includeStored whether the user's stored keys (preference SECURITY_KEYS) are added
     * @return the stream's profiles, then the stored ones, without repeated keys
     */
    public static SecurityProfile[] retrieveSecurityProfiles( IStream stream, boolean includeStored )
    {
        List<SecurityProfile> l = new ArrayList<>( stream.securityProfiles() );
        String stored = includeStored ? EmberWorkbench.preferences().getString( SECURITY_KEYS, "" ) : "";
        for( String k : stored.split( "," ) )
            if( !k.isBlank() )
                l.add( new SecurityProfile( HexFormat.of().parseHex( k.trim() ) ) );
        List<SecurityProfile> out = new ArrayList<>();
        for( SecurityProfile p : l )
            if( out.stream().noneMatch( o -> Arrays.equals( o.key(), p.key() ) ) )
                out.add( p );
        return out.toArray( new SecurityProfile[0] );
    }
}
