// Stand-in for the platform's workbench helpers (a plain page that records what is asked of it).
package com.pelnelio.ss.platform.api.rcp.ui;

import com.pelnelio.java.utils.extension.Extension;
import com.pelnelio.java.utils.log.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchPage;

/**
 * There is no workbench here: the active page is a stand-in that records and prints the views
 * shown, and switching perspective makes the factory registered under the id at
 * org.eclipse.ui.perspectives lay out a page layout stand-in that records each call.
 */
public final class WorkbenchUtils
{
    private static final String[] RELATIONS = { "?", "LEFT", "RIGHT", "TOP", "BOTTOM" };
    private static final List<String> REPORT = Collections.synchronizedList( new ArrayList<>() );
    private static IWorkbenchPage page;

    private WorkbenchUtils() { }

    /** @return what the workbench stand-in was asked so far, one line per request */
    public static List<String> reported()
    {
        return REPORT;
    }

    private static void report( String line )
    {
        REPORT.add( line );
        System.out.println( "[workbench] " + line );
    }

    /** @return the page stand-in; only showView works on it */
    public static synchronized IWorkbenchPage getActiveWorkbenchPage()
    {
        if( page == null )
            page = (IWorkbenchPage) Proxy.newProxyInstance( IWorkbenchPage.class.getClassLoader(),
                new Class<?>[] { IWorkbenchPage.class }, ( p, m, a ) -> {
                    switch( m.getName() )
                    {
                        // showView only records and prints the view id and returns null, unlike an
                        // Eclipse workbench page, which opens the view and returns its view part.
                        case "showView": report( "showView " + a[0] ); return null;
                        case "toString": return "workbench page stand-in";
                        case "hashCode": return System.identityHashCode( p );
                        case "equals": return p == a[0];
                        default: throw new UnsupportedOperationException( m.getName() );
                    }
                } );
        return page;
    }

    /** Lays out the page with the perspective registered under id; unknown ids are logged. */
    public static void switchToPerspective( String id, IWorkbenchPage page )
    {
        IPerspectiveFactory f = Extension.instance()
            .extensions( "org.eclipse.ui.perspectives", m -> id.equals( m.getAttribute( "id" ) )
                ? (IPerspectiveFactory) m.instantiateClass( m.getAttribute( "class" ) ) : null )
            .findFirst().orElse( null );
        if( f == null )
        {
            Log.warning( "No perspective registered as " + id );
            return;
        }
        report( "perspective " + id );
        f.createInitialLayout( (IPageLayout) layout( IPageLayout.class, "layout" ) );
    }

    /** A layout stand-in: reports each call; folders it creates are layout stand-ins too. */
    private static Object layout( Class<?> type, String name )
    {
        return Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[] { type }, ( p, m, a ) -> {
            if( m.getName().equals( "getEditorArea" ) )
                return IPageLayout.ID_EDITOR_AREA;
            if( m.getDeclaringClass() == Object.class )
                return m.getName().equals( "equals" ) ? p == a[0]
                    : m.getName().equals( "hashCode" ) ? System.identityHashCode( p ) : name;
            StringBuilder sb = new StringBuilder( name ).append( '.' ).append( m.getName() ).append( '(' );
            for( int i = 0; a != null && i < a.length; i++ )
                sb.append( i > 0 ? ", " : "" ).append( m.getParameterTypes()[i] == int.class
                    && (int) a[i] > 0 && (int) a[i] < RELATIONS.length ? RELATIONS[(int) a[i]] : a[i] );
            report( sb.append( ')' ).toString() );
            Class<?> r = m.getReturnType();
            if( r.isInterface() && r.getName().startsWith( "org.eclipse.ui." ) )
                return layout( r, (String) a[0] );
            // Every boolean query answers false and every numeric one 0, whatever was set before.
            // Eclipse's page layout instead reports the settings, so isEditorAreaVisible gives
            // false here even after setEditorAreaVisible(true).
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        } );
    }
}
