// Stand-in for the platform's per-plug-in image pool.
package com.pelnelio.ss.platform.api.rcp.ui;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** Images read from a plug-in's bundle entries, each made once. */
public class ImagePool
{
    private final AbstractUIPlugin plugin;
    private final Map<String, Image> images = new HashMap<>();

    private ImagePool( AbstractUIPlugin plugin )
    {
        this.plugin = plugin;
    }

    public static ImagePool make( AbstractUIPlugin plugin )
    {
        return new ImagePool( plugin );
    }

    /** @return URL of the entry at path in the plug-in, or null if there is none */
    public URL imageURL( String path )
    {
        return plugin.getBundle().getEntry( path );
    }

    /** @return descriptor of the entry, or null if there is none */
    public ImageDescriptor imageDescriptor( String path )
    {
        URL url = imageURL( path );
        return url == null ? null : ImageDescriptor.createFromURL( url );
    }

    /** @return the pooled image, or null if the entry is missing or unreadable */
    public synchronized Image image( String path )
    {
        Image i = images.get( path );
        if( i == null || i.isDisposed() )
        {
            ImageDescriptor d = imageDescriptor( path );
            i = d == null ? null : d.createImage( false );
            if( i != null )
                images.put( path, i );
        }
        return i;
    }
}
