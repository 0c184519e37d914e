// Stand-in for the analyzer's window: a plain stream editor for one capture file.
package com.pelnelio.studio;

import com.ember.workbench.core.Address;
import com.ember.workbench.export.Exporter;
import com.ember.workbench.export.IStreamExporter;
import com.ember.workbench.export.ImportOptions;
import com.ember.workbench.filter.FilterUtil;
import com.ember.workbench.gui.editor.EventLogProvider;
import com.ember.workbench.gui.editor.StreamEditor;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventAddressExtractorContainer;
import com.pelnelio.capture.group.GroupEvent;
import com.pelnelio.capture.payload.Payload;
import com.pelnelio.capture.timeline.TimelinePoint;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.core.ui.Menus;
import com.pelnelio.core.util.IUserOption;
import com.pelnelio.na.ui.INaFileLocationHandler;
import com.pelnelio.na.ui.NaFileLocationHandler;
import com.pelnelio.na.ui.NetworkAnalyzerPerspective;
import com.pelnelio.na.ui.map.MapLayoutType;
import com.pelnelio.na.ui.map.MapWidget;
import com.pelnelio.na.ui.payload.PayloadSelector;
import com.pelnelio.na.ui.timeline.ITimelineWidgetListener;
import com.pelnelio.na.ui.timeline.Timeline;
import com.pelnelio.pti.debugchannel.PtiUtilities.RadioConfiguration;
import com.pelnelio.ss.platform.api.rcp.ui.WorkbenchUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Application com.pelnelio.studio.window: {@code FILE}. Opens FILE as the headless command does and
 * shows it in the network analyzer perspective: the timeline of the stream, the event list (of the
 * interval dragged on the timeline, passing the filter), the network map with layout and zoom, the
 * payload selector of the selected event. File menu: Export through the registered exporters (their
 * options are read from the engine's preferences) and Save capture. Exit 0, or 1 with a message.
 */
public class AnalyzerWindow implements IApplication, ITimelineWidgetListener
{
    private StreamEditor editor;
    private IEventAddressExtractorContainer eec;
    private Shell shell;
    private Timeline timeline;
    private Table table;
    private MapWidget map;
    private PayloadSelector selector;
    private Label status;
    private final List<IEvent> shown = new ArrayList<>();
    private long intervalStart = Long.MIN_VALUE, intervalEnd = Long.MAX_VALUE;

    @Override public Object start( IApplicationContext context ) throws Exception
    {
        String[] args = (String[]) context.getArguments().get( IApplicationContext.APPLICATION_ARGS );
        if( args.length != 1 )
        {
            System.err.println( "Usage: -application com.pelnelio.studio.window FILE" );
            return 1;
        }
        try
        {
            editor = HeadlessApp.open( new File( args[0] ), new ImportOptions( ImportOptions.CheckSumCorrection.NONE,
                ImportOptions.PacketLengthCorrection.NONE, RadioConfiguration.IEEE802154_2P4GHZ ) );
        }
        catch( Exception e )
        {
            System.err.println( "Error: " + e.getMessage() );
            return 1;
        }
        eec = Address.extractors( editor.getStream() );
        NetworkAnalyzerPerspective.switchTo( WorkbenchUtils.getActiveWorkbenchPage() );
        Display display = Display.getDefault();
        create( display, args[0] );
        while( !shell.isDisposed() )
            if( !display.readAndDispatch() )
                display.sleep();
        return EXIT_OK;
    }

    @Override public void stop() { }

    private void create( Display display, String title )
    {
        shell = new Shell( display );
        shell.setText( "Network Analyzer - " + title );
        shell.setLayout( new GridLayout( 1, false ) );
        menus();
        timeline = new Timeline( shell, this, ( start, t0, t1 ) -> status( "Interval " + t0 + ".." + t1 ), 0 );
        timeline.setLayoutData( gridData( 90 ) );

        Composite bar = new Composite( shell, SWT.NONE );
        bar.setLayout( new GridLayout( 7, false ) );
        new Label( bar, SWT.NONE ).setText( "Filter:" );
        Text filter = new Text( bar, SWT.BORDER );
        filter.setLayoutData( new GridData( 200, SWT.DEFAULT ) );
        filter.addListener( SWT.DefaultSelection, e -> setFilter( filter.getText().trim() ) );
        new Label( bar, SWT.NONE ).setText( "Map:" );
        Combo layouts = new Combo( bar, SWT.READ_ONLY );
        for( MapLayoutType t : MapLayoutType.values() )
            layouts.add( t.toString() );
        layouts.select( 0 );
        layouts.addListener( SWT.Selection, e -> map.setLayoutType( MapLayoutType.values()[layouts.getSelectionIndex()] ) );
        button( bar, "Zoom in", () -> map.zoomIn() );
        button( bar, "Zoom out", () -> map.zoomOut() );
        selector = new PayloadSelector( bar );
        selector.refresh( null );

        SashForm sash = new SashForm( shell, SWT.HORIZONTAL );
        sash.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        table = new Table( sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE );
        table.setHeaderVisible( true );
        for( String c : new String[] { "Time", "Type", "Summary" } )
            new TableColumn( table, SWT.NONE ).setText( c );
        table.addListener( SWT.Selection, e -> show( shown.get( table.getSelectionIndex() ) ) );
        map = new MapWidget( sash );
        sash.setWeights( 3, 2 );
        status = new Label( shell, SWT.NONE );
        status.setLayoutData( gridData( SWT.DEFAULT ) );

        editor.getStream().timelineCache().addListener( timeline );
        editor.getStream().nodeStateCache().addListener( map );
        refill();
        shell.setSize( 1000, 650 );
        shell.open();
    }

    private static GridData gridData( int height )
    {
        GridData d = new GridData( SWT.FILL, SWT.TOP, true, false );
        d.heightHint = height;
        return d;
    }

    private static void button( Composite parent, String text, Runnable r )
    {
        Button b = new Button( parent, SWT.PUSH );
        b.setText( text );
        b.addListener( SWT.Selection, e -> r.run() );
    }

    private void menus()
    {
        Menu bar = new Menu( shell, SWT.BAR );
        shell.setMenuBar( bar );
        MenuItem file = new MenuItem( bar, SWT.CASCADE );
        file.setText( "&File" );
        Menu fm = new Menu( shell, SWT.DROP_DOWN );
        file.setMenu( fm );
        MenuItem export = new MenuItem( fm, SWT.CASCADE );
        export.setText( "&Export" );
        Menu em = new Menu( shell, SWT.DROP_DOWN );
        export.setMenu( em );
        for( Map.Entry<String, IStreamExporter> x : Exporter.exporters().entrySet() )
            Menus.addPushItem( em, x.getKey(), () -> export( x.getKey(), x.getValue() ) );
        Menus.addPushItem( fm, "&Save capture", this::save );
        Menus.addPushItem( fm, "E&xit", () -> shell.close() );
    }

    private void status( String text )
    {
        status.setText( text );
        System.out.println( "[window] " + text );
    }

    /** Sets the event filter (none when empty) and shows the events passing it. */
    private void setFilter( String text )
    {
        try
        {
            editor.setFilter( text.isEmpty() ? null : FilterUtil.createFilter( text, FilterUtil.FilterMode.DEFAULT_FILTER_MODE ) );
            refill();
        }
        catch( Exception e )
        {
            status( "Filter error: " + e.getMessage() );
        }
    }

    /** Lists the events in the interval that pass the filter. */
    private void refill()
    {
        shown.clear();
        table.removeAll();
        editor.events().getReadWriteLock().readLock().lock();
        try
        {
            for( IEvent e : editor.events() )
                if( e.startTime() >= intervalStart && e.startTime() <= intervalEnd
                    && ( editor.filter() == null || editor.filter().matches( e ) ) )
                    shown.add( e );
        }
        finally
        {
            editor.events().getReadWriteLock().readLock().unlock();
        }
        for( IEvent e : shown )
            new TableItem( table, SWT.NONE ).setText( new String[] { text( e, 1 ), text( e, 4 ), text( e, 7 ) } );
        for( TableColumn c : table.getColumns() )
            c.pack();
        status( shown.size() + " of " + editor.events().size() + " events shown" );
    }

    private String text( IEvent e, int column )
    {
        return EventLogProvider.getColumnTextEvent( e, column, editor.anchorTime(), Long.MIN_VALUE, eec );
    }

    /** Shows the event on the map, in the payload selector and as the timeline's time. */
    private void show( IEvent e )
    {
        IEvent[] refs = e instanceof GroupEvent ? ( (GroupEvent) e ).events().toArray( new IEvent[0] ) : null;
        map.showEvent( e, refs );
        selector.refresh( (Payload) e.data().get( EventKey.PAYLOAD ) );
        timeline.setTime( e.startTime(), e.endTime() - e.startTime() );
        status( text( e, 1 ) + " " + text( e, 4 ) + ": " + text( e, 7 ) );
    }

    /** Selects and shows the first listed event at or after t (else the last). */
    private void select( long t )
    {
        if( shown.isEmpty() )
            return;
        int i = 0;
        while( i < shown.size() - 1 && shown.get( i ).startTime() < t )
            i++;
        table.setSelection( i );
        show( shown.get( i ) );
    }

    @Override public void timelineSelectTime( long start, long t, boolean inInterval ) { select( t ); }

    @Override public void timelineSelectPoint( long start, TimelinePoint p, boolean inInterval ) { select( p.time() ); }

    @Override public void timelineSelectInterval( long start, long begin, long end )
    {
        intervalStart = begin;
        intervalEnd = end;
        refill();
    }

    private void export( String name, IStreamExporter ex )
    {
        FileDialog d = new FileDialog( shell, SWT.SAVE );
        d.setText( "Export " + name );
        String f = d.open();
        if( f == null )
            return;
        boolean filtered = editor.filter() != null && ex.supportsFiltering();
        StringBuilder sb = new StringBuilder();
        for( IUserOption o : ex.userOptions() == null ? new IUserOption[0] : ex.userOptions() )
            sb.append( ", " ).append( o.description() ).append( '=' ).append( o.stringValue() );
        write( ex, new File( f ), filtered, name + ( filtered ? ", filtered" : "" ) + sb );
    }

    /**
     * Saves the capture through the ISD exporter: into the file the location handler proposes when it
     * is in use (after the project it may just have been asked to create exists), else where the user
     * picks, starting in its default directory; then the handler's post-save action.
     */
    private void save()
    {
        INaFileLocationHandler h = NaFileLocationHandler.defaultHandler();
        File f = null;
        if( h.isInUse( shell ) )
        {
            for( Job j : Job.getJobManager().find( null ) )
                if( j instanceof WorkspaceJob )
                    join( j );
            f = h.proposedSaveFile();
        }
        if( f == null )
        {
            FileDialog d = new FileDialog( shell, SWT.SAVE );
            d.setText( "Save capture" );
            d.setFilterPath( h.defaultLocationDirectory().getPath() );
            String s = d.open();
            if( s == null )
                return;
            f = new File( s );
        }
        if( write( Exporter.exporters().get( "ISD" ), f, false, "ISD" ) )
            h.postSaveAction( shell );
    }

    private static void join( Job j )
    {
        try
        {
            j.join();
        }
        catch( InterruptedException e )
        {
            Thread.currentThread().interrupt();
        }
    }

    private boolean write( IStreamExporter ex, File f, boolean filtered, String what )
    {
        try
        {
            ex.export( editor, f, filtered );
            status( "Exported to " + f + " (" + what + ")" );
            return true;
        }
        catch( Exception e )
        {
            status( "Export to " + f + " failed: " + e.getMessage() );
            return false;
        }
    }
}
