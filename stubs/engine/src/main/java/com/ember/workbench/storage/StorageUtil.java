// Stand-in for the engine's storage helpers.
package com.ember.workbench.storage;

import com.ember.workbench.EmberWorkbench;
import com.pelnelio.capture.security.SecurityProfile;
import com.pelnelio.capture.stream.StreamInfo;
import com.pelnelio.isd_file.IWorkbenchStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads and writes what a storage keeps besides events, as its properties: realTime (microseconds
 * since the epoch at time 0, when set) and key.1, key.2, ... (security profile keys in hex).
 */
public final class StorageUtil
{
    private StorageUtil() { }

    /** @return whether f is a zip archive whose properties say it is an ISD file */
    public static boolean isWorkbenchStorage( File f )
    {
        try( ZipFile z = new ZipFile( f ) )
        {
            ZipEntry e = z.getEntry( ZipStorage.PROPERTIES );
            if( e == null )
                return false;
            Properties p = new Properties();
            try( InputStream in = z.getInputStream( e ) )
            {
                p.load( in );
            }
            return ZipStorage.FORMAT.equals( p.getProperty( "format" ) );
        }
        catch( IOException x )
        {
            return false;
        }
    }

    /** @return a new empty storage in the import directory */
    public static IWorkbenchStorage tempStorage() throws IOException
    {
        return ZipStorage.create( EmberWorkbench.instance().importDirectory() );
    }

    public static void writeStreamInfo( IWorkbenchStorage s, StreamInfo info )
    {
        if( info.isRealTimeSet() )
            s.properties().setProperty( "realTime", Long.toString( info.realTime() ) );
    }

    public static void readStreamInfo( IWorkbenchStorage s, StreamInfo info )
    {
        String t = s.properties().getProperty( "realTime" );
        if( t != null )
            info.setRealTime( Long.parseLong( t ) );
    }

    public static void writeSecurityProfiles( IWorkbenchStorage s, SecurityProfile[] profiles )
    {
        for( int i = 0; i < profiles.length; i++ )
            s.properties().setProperty( "key." + ( i + 1 ), HexFormat.of().formatHex( profiles[i].key() ) );
    }

    public static List<SecurityProfile> readSecurityProfiles( IWorkbenchStorage s )
    {
        List<SecurityProfile> l = new ArrayList<>();
        for( String k; ( k = s.properties().getProperty( "key." + ( l.size() + 1 ) ) ) != null; )
            l.add( new SecurityProfile( HexFormat.of().parseHex( k ) ) );
        return l;
    }
}
