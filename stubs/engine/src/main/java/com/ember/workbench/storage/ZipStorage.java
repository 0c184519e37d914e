// Stand-in for the engine's ISD capture file storage.
package com.ember.workbench.storage;

import com.pelnelio.capture.event.IEvent;
import com.pelnelio.isd_file.EventLogParserWriter;
import com.pelnelio.isd_file.IWorkbenchStorage;
import com.pelnelio.java.utils.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ISD capture file (own format): a zip archive holding {@value #PROPERTIES} (format=ISD 1, realTime
 * and key.N as StorageUtil writes them) and the segments segment-0000.log, segment-0001.log, ...,
 * each a text event log (EventLogParserWriter) of its events in order. While in use the storage is
 * a folder in a work area, which dispose() deletes.
 */
public class ZipStorage implements IWorkbenchStorage
{
    static final String PROPERTIES = "isd.properties";
    static final String FORMAT = "ISD 1";

    private final File dir;
    private final Properties props = new Properties();
    private File file;
    private int segments;
    private PrintWriter out;
    private int readSegment;
    private BufferedReader in;
    private IEvent peeked;

    private ZipStorage( File dir )
    {
        this.dir = dir;
        props.setProperty( "format", FORMAT );
    }

    /** An empty storage in a new folder of workArea. */
    static ZipStorage create( File workArea ) throws IOException
    {
        workArea.mkdirs();
        File dir = Files.createTempDirectory( workArea.toPath(), "isd" ).toFile();
        dir.deleteOnExit();
        return new ZipStorage( dir );
    }

    /** Unpacks the capture file f into a new folder of workArea. */
    public static ZipStorage open( File f, File workArea ) throws IOException
    {
        if( !StorageUtil.isWorkbenchStorage( f ) )
            throw new IOException( "Not an ISD file: " + f );
        ZipStorage s = create( workArea );
        s.file = f;
        try( ZipInputStream z = new ZipInputStream( new FileInputStream( f ) ) )
        {
            for( ZipEntry e; ( e = z.getNextEntry() ) != null; )
            {
                if( e.getName().equals( PROPERTIES ) )
                    s.props.load( z );
                else if( e.getName().equals( segmentName( s.segments ) ) )
                    Files.copy( z, s.segment( s.segments++ ).toPath() );
            }
        }
        catch( IOException x )
        {
            s.dispose();
            throw x;
        }
        return s;
    }

    private static String segmentName( int i ) { return String.format( "segment-%04d.log", i ); }

    /** Segment i; deleted at exit at the latest, as storages left undisposed are. */
    private File segment( int i )
    {
        File f = new File( dir, segmentName( i ) );
        f.deleteOnExit();
        return f;
    }

    /** @return the next event of the segments, or null after the last; with peek it stays the next */
    public synchronized IEvent nextEvent( boolean peek ) throws IOException
    {
        while( peeked == null )
        {
            if( in == null )
            {
                if( readSegment >= segments )
                    return null;
                in = Files.newBufferedReader( segment( readSegment++ ).toPath() );
            }
            String line = in.readLine();
            if( line == null )
            {
                in.close();
                in = null;
            }
            else
                peeked = EventLogParserWriter.instance().parseLine( line );
        }
        IEvent e = peeked;
        if( !peek )
            peeked = null;
        return e;
    }

    @Override public synchronized void appendEvent( IEvent e, boolean newSegment ) throws IOException
    {
        if( out == null || newSegment )
        {
            if( out != null )
                out.close();
            out = new PrintWriter( segment( segments++ ) );
            EventLogParserWriter.instance().writeHeader( out );
        }
        EventLogParserWriter.instance().writeEvent( e, out );
        if( out.checkError() )
            throw new IOException( "Cannot write to " + dir );
    }

    @Override public Properties properties() { return props; }

    @Override public void setFile( File f ) { file = f; }

    @Override public synchronized void commit() throws IOException
    {
        if( out != null )
            out.close();
        out = null;
        try( ZipOutputStream z = new ZipOutputStream( new FileOutputStream( file ) ) )
        {
            z.putNextEntry( new ZipEntry( PROPERTIES ) );
            props.store( z, null );
            for( int i = 0; i < segments; i++ )
            {
                z.putNextEntry( new ZipEntry( segmentName( i ) ) );
                Files.copy( segment( i ).toPath(), z );
            }
        }
    }

    @Override public synchronized void dispose()
    {
        try
        {
            if( in != null )
                in.close();
            if( out != null )
                out.close();
            try( Stream<Path> s = Files.walk( dir.toPath() ) )
            {
                s.sorted( Comparator.reverseOrder() ).forEach( p -> p.toFile().delete() );
            }
        }
        catch( IOException x )
        {
            Log.warning( "Cannot delete " + dir, x );
        }
        in = null;
        out = null;
    }
}
