// Stand-in for the engine's export and import entry points.
package com.ember.workbench.export;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;

import com.ember.workbench.gui.editor.StreamEditor;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.java.utils.extension.Extension;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The editor's events as exporters get them, and the importers and exporters registered with the engine. */
public final class Exporter
{
    public static final String IMPORTERS = "com.ember.workbench.importers";
    public static final String EXPORTERS = "com.ember.workbench.exporters";

    private static final Map<StreamEditor, FilterList<IEvent>> FILTERED = new LinkedHashMap<>();

    private Exporter() { }

    /**
     * @return the editor's events; when applyEventFilters and the editor has a filter, a list of only
     *         the events it passes, kept until disposeExportEventList
     */
    public static EventList<IEvent> eventList( StreamEditor editor, boolean applyEventFilters )
    {
        EventList<IEvent> all = editor.events();
        if( !applyEventFilters || editor.filter() == null )
            return all;
        all.getReadWriteLock().readLock().lock();
        try
        {
            FilterList<IEvent> l = new FilterList<>( all, editor.filter()::matches );
            synchronized( FILTERED )
            {
                FilterList<IEvent> old = FILTERED.put( editor, l );
                if( old != null )
                    old.dispose();
            }
            return l;
        }
        finally
        {
            all.getReadWriteLock().readLock().unlock();
        }
    }

    /** Releases the filtered list eventList made for the editor, if any. */
    public static void disposeExportEventList( StreamEditor editor, boolean applyEventFilters )
    {
        FilterList<IEvent> l;
        synchronized( FILTERED )
        {
            l = FILTERED.remove( editor );
        }
        if( l != null )
            l.dispose();
    }

    /** @return the registered importers, in registry order */
    public static List<IStreamImporter> importers()
    {
        return Extension.instance().extensions( IMPORTERS, i -> (IStreamImporter) i.instantiateClass( i.getAttribute( "class" ) ) )
            .collect( Collectors.toList() );
    }

    /** @return the registered exporters by the names users pick them by */
    public static Map<String, IStreamExporter> exporters()
    {
        Map<String, IStreamExporter> m = new LinkedHashMap<>();
        Extension.instance().extensions( EXPORTERS, i -> Map.entry( i.getAttribute( "name" ),
            (IStreamExporter) i.instantiateClass( i.getAttribute( "class" ) ) ) ).forEach( e -> m.put( e.getKey(), e.getValue() ) );
        return m;
    }
}
