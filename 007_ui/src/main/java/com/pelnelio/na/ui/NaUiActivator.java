package com.pelnelio.na.ui;

import com.pelnelio.java.utils.preferences.IPreferences;
import com.pelnelio.java.utils.preferences.PreferenceUtils;
import com.pelnelio.ss.platform.api.rcp.ui.ImagePool;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * UI plugin entry point
 */
public class NaUiActivator extends AbstractUIPlugin
{
    private static NaUiActivator instance;
    private ImagePool imagePool;
    private static IPreferences preferences;
    private static BundleContext staticContext;

    /** Create a new UI activator */
    public NaUiActivator() 
    {
        super();
        // instance() returns null until this constructor has run.
        instance = this;
    }

    /** Singleton accessor for `this`
     * @return singleton instance of `this` 
     */
    public static NaUiActivator instance() 
    {
        return instance;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override public void start( BundleContext context )
    throws Exception 
    {
        this.imagePool = ImagePool.make( this );
        // Kept statically so preferences() works without an instance; stop() clears it again.
        staticContext = context;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override public void stop( BundleContext context )
    throws Exception
    {
        // Cleared first so preferences() rejects access from here on; the cached store is still
        // flushed before the plug-in stops.
        staticContext = null;
        if( preferences != null )
            preferences.flushPrefs();
        super.stop( context );
    }

    /**
     * Gets the image pool for acquiring images.
     * @return pool of images
     */
    public ImagePool imagePool() 
    {      
        return this.imagePool;
    }

    /** Workspace preferences of this plug-in.
     * @return preferences 
     */
    public static IPreferences preferences()
    { 
        // Any call after stop(), or before start(), throws rather than touching the workspace
        // store.
        if( staticContext == null )
            throw new IllegalStateException( "Can't access preferences after plugin is stopped." );
        // Created lazily on first access, keyed by this bundle's symbolic name, and then reused;
        // stop() flushes it but does not discard it.
        if( preferences == null )
            preferences = PreferenceUtils.createForWorkspace( staticContext.getBundle().getSymbolicName() );
        return preferences;
    }
}
