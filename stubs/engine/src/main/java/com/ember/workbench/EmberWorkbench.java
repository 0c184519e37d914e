// Stand-in for the analyzer engine's plug-in: version, preferences, import directory.
package com.ember.workbench;

import com.pelnelio.java.utils.preferences.IPreferences;
import com.pelnelio.java.utils.preferences.PreferenceUtils;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

public final class EmberWorkbench
{
    /** Symbolic name of the engine bundle; its preferences live under it. */
    public static final String ID = "com.ember.workbench";

    private static final EmberWorkbench INSTANCE = new EmberWorkbench();

    private EmberWorkbench() { }

    public static EmberWorkbench instance() { return INSTANCE; }

    /** @return the engine's preferences in the workspace (exporter options among them) */
    public static IPreferences preferences() { return PreferenceUtils.createForWorkspace( ID ); }

    /** @return the engine bundle's version, 0.0.0 outside the framework */
    public Version version()
    {
        Bundle b = FrameworkUtil.getBundle( EmberWorkbench.class );
        return b == null ? Version.emptyVersion : b.getVersion();
    }

    /** @return folder .import in the workspace (temporary folder outside the framework); may not exist yet */
    public File importDirectory()
    {
        File ws = new File( System.getProperty( "java.io.tmpdir" ) );
        if( Platform.isRunning() && Platform.getInstanceLocation() != null )
            ws = new File( Platform.getInstanceLocation().getURL().getPath() );
        return new File( ws, ".import" );
    }
}
