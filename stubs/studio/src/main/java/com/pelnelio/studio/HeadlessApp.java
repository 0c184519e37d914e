// Stand-in for the analyzer's headless import/export command.
package com.pelnelio.studio;

import ca.odell.glazedlists.EventList;

import com.ember.workbench.EmberWorkbench;
import com.ember.workbench.core.Address;
import com.ember.workbench.core.IStream;
import com.ember.workbench.core.StreamUtil;
import com.ember.workbench.export.Exporter;
import com.ember.workbench.export.IStreamExporter;
import com.ember.workbench.export.IStreamImporter;
import com.ember.workbench.export.ImportOptions;
import com.ember.workbench.filter.FilterExpressionException;
import com.ember.workbench.filter.FilterUtil;
import com.ember.workbench.gui.editor.EventLogProvider;
import com.ember.workbench.gui.editor.StreamEditor;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventAddressExtractorContainer;
import com.pelnelio.java.utils.api.ICanceler;
import com.pelnelio.pti.debugchannel.PtiUtilities.RadioConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Application com.pelnelio.studio.headless:
 * {@code FILE [-crc2] [-haslength] [-radio CONFIG] [-filter EXPR] [-option KEY=VALUE]... [-export NAME OUT]}.
 * Opens FILE with the first registered importer that accepts it, passes its events through the
 * engine (decoders, groupers) and either prints the event log (filtered by EXPR) or exports through
 * the exporter NAME to OUT (filtered when EXPR is given). Each option is set in the engine's
 * preferences first (exporter options by their key, e.g. SEGMENT_COUNT=100). Exit 0, or 1 with a
 * message.
 */
public class HeadlessApp implements IApplication
{
    @Override public Object start( IApplicationContext context ) throws Exception
    {
        return run( (String[]) context.getArguments().get( IApplicationContext.APPLICATION_ARGS ), System.out );
    }

    @Override public void stop() { }

    /** Runs the command with args, printing to out; @return the exit value */
    public static int run( String[] args, PrintStream out )
    {
        try
        {
            return command( new ArrayList<>( Arrays.asList( args ) ), out );
        }
        catch( IOException | FilterExpressionException | RuntimeException e )
        {
            out.println( "Error: " + ( e.getMessage() == null ? e.toString() : e.getMessage() ) );
            return 1;
        }
    }

    private static int command( List<String> args, PrintStream out ) throws IOException, FilterExpressionException
    {
        ImportOptions.CheckSumCorrection crc = ImportOptions.CheckSumCorrection.NONE;
        ImportOptions.PacketLengthCorrection len = ImportOptions.PacketLengthCorrection.NONE;
        RadioConfiguration radio = RadioConfiguration.IEEE802154_2P4GHZ;
        String filter = null, exporter = null;
        File input = null, output = null;
        for( int i = 0; i < args.size(); i++ )
        {
            String a = args.get( i );
            if( a.equals( "-crc2" ) )
                crc = ImportOptions.CheckSumCorrection.CRC2;
            else if( a.equals( "-haslength" ) )
                len = ImportOptions.PacketLengthCorrection.HASLENGTH;
            else if( a.equals( "-radio" ) )
                radio = RadioConfiguration.valueOf( arg( args, ++i, a ) );
            else if( a.equals( "-filter" ) )
                filter = arg( args, ++i, a );
            else if( a.equals( "-option" ) )
            {
                String[] kv = arg( args, ++i, a ).split( "=", 2 );
                if( kv.length < 2 )
                    throw new IllegalArgumentException( "-option needs KEY=VALUE" );
                EmberWorkbench.preferences().setString( kv[0], kv[1] );
            }
            else if( a.equals( "-export" ) )
            {
                exporter = arg( args, ++i, a );
                output = new File( arg( args, ++i, a ) );
            }
            else if( input == null && !a.startsWith( "-" ) )
                input = new File( a );
            else
                throw new IllegalArgumentException( "Unknown argument " + a + "; usage: FILE [-crc2] [-haslength] "
                    + "[-radio CONFIG] [-filter EXPR] [-option KEY=VALUE]... [-export NAME OUT]" );
        }
        if( input == null )
            throw new IllegalArgumentException( "No capture file given" );

        IStreamExporter ex = null;
        if( exporter != null && ( ex = Exporter.exporters().get( exporter ) ) == null )
            throw new IllegalArgumentException( "No exporter '" + exporter + "'; exporters: " + Exporter.exporters().keySet() );
        StreamEditor editor = open( input, new ImportOptions( crc, len, radio ) );
        if( filter != null )
            editor.setFilter( FilterUtil.createFilter( filter, FilterUtil.FilterMode.DEFAULT_FILTER_MODE ) );
        if( ex != null )
        {
            ex.export( editor, output, filter != null );
            out.println( "Read " + editor.events().size() + " events of " + input + ", exported to " + output + " (" + exporter + ")" );
        }
        else
            print( editor, out );
        return 0;
    }

    private static String arg( List<String> args, int i, String option )
    {
        if( i >= args.size() )
            throw new IllegalArgumentException( option + " needs a value" );
        return args.get( i );
    }

    /** @return an editor of the events that the first importer accepting f reads, decoded and grouped */
    static StreamEditor open( File f, ImportOptions options ) throws IOException
    {
        if( !f.isFile() )
            throw new IOException( "No such file: " + f );
        for( IStreamImporter i : Exporter.importers() )
            if( i.correctFileType( f ) )
            {
                IStream stream = StreamUtil.createStream( null, null, false, true );
                StreamEditor editor = new StreamEditor( stream );
                i.importEvents( f, stream, ICanceler.NEVER, options );
                stream.finish();
                return editor;
            }
        throw new IOException( "No importer accepts " + f );
    }

    /** Prints time, type, source, destination and summary of each event passing the filter (groups too). */
    private static void print( StreamEditor editor, PrintStream out )
    {
        IEventAddressExtractorContainer eec = Address.extractors( editor.getStream() );
        EventList<IEvent> l = Exporter.eventList( editor, true );
        l.getReadWriteLock().readLock().lock();
        try
        {
            for( IEvent e : l )
            {
                StringBuilder sb = new StringBuilder();
                for( int c : new int[] { 1, 4, 5, 6, 7 } )
                    sb.append( c == 1 ? "" : " | " ).append( EventLogProvider.getColumnTextEvent( e, c, editor.anchorTime(), Long.MIN_VALUE, eec ) );
                out.println( sb );
            }
            out.println( l.size() + " events" );
        }
        finally
        {
            l.getReadWriteLock().readLock().unlock();
        }
        Exporter.disposeExportEventList( editor, true );
    }
}
