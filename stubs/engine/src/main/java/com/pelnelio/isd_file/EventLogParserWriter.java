// Stand-in for the capture file library's text event log.
package com.pelnelio.isd_file;

import com.pelnelio.capture.event.BasicEvent;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.log.IEventLogParser;
import com.pelnelio.capture.payload.Payload;
import com.pelnelio.capture.payload.PayloadLayer;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.pti.debugchannel.EventType;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Text event log (own format). The first line is {@value #HEADER}; then one event a line:
 * {@code START END TYPE ORIGINATOR PAYLOAD SUMMARY}, blank-separated: times in microseconds, the
 * EventType name, the originator URL-encoded ("-" for none), the raw payload as hex digits ("-" for
 * none), the summary to the end of the line, its line breaks written as blanks. Lines starting
 * with '#' are comments. Decoded data is not written: the engine decodes the events again when
 * they are read.
 */
public final class EventLogParserWriter implements IEventLogParser
{
    public static final String HEADER = "#EVENTLOG 1";

    private static final EventLogParserWriter INSTANCE = new EventLogParserWriter();

    private EventLogParserWriter() { }

    public static EventLogParserWriter instance() { return INSTANCE; }

    public void writeHeader( PrintWriter pw ) { pw.println( HEADER ); }

    public void writeEvent( IEvent e, PrintWriter pw )
    {
        String orig = Event.getOriginatorId( e );
        Payload p = (Payload) e.data().get( EventKey.PAYLOAD );
        byte[] raw = p == null ? null : p.bytes( PayloadLayer.RAW );
        pw.println( e.startTime() + " " + e.endTime() + " " + e.type().name() + " "
            + ( orig == null ? "-" : URLEncoder.encode( orig, StandardCharsets.UTF_8 ) ) + " "
            + ( raw == null ? "-" : HexFormat.of().formatHex( raw ) ) + " "
            + String.valueOf( e.summary() ).replaceAll( "[\r\n]", " " ) );
    }

    @Override public boolean isHeader( String line ) { return HEADER.equals( line ); }

    @Override public IEvent parseLine( String line ) throws IOException
    {
        if( line.isBlank() || line.startsWith( "#" ) )
            return null;
        String[] f = line.split( " ", 6 );
        try
        {
            BasicEvent e = BasicEvent.make( EventType.valueOf( f[2] ), Long.parseLong( f[0] ), Long.parseLong( f[1] ),
                f[3].equals( "-" ) ? null : URLDecoder.decode( f[3], StandardCharsets.UTF_8 ),
                f[4].equals( "-" ) ? null : HexFormat.of().parseHex( f[4] ) );
            e.setSummary( f.length > 5 ? f[5] : "" );
            return e;
        }
        catch( RuntimeException x )
        {
            throw new IOException( "Not an event log line (" + x.getMessage() + "): " + line );
        }
    }
}
