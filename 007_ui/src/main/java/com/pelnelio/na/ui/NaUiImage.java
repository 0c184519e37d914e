package com.pelnelio.na.ui;

import com.pelnelio.ss.platform.api.rcp.ui.IImageContainer;
import com.pelnelio.ss.platform.api.rcp.ui.ImagePool;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/** Image resources for UI of network analyzer */
public enum NaUiImage 
implements IImageContainer
{
    /**
     * Paths are relative to this plug-in and resolved through the activator's image pool.
     */
    PIN( "icon/pin.gif" ),
    UNPIN( "icon/unpin.gif" );

    private final String path;

    /**
     * Creates an image resource with a path associated with each enum value.
     * @param path
     */
    private NaUiImage( String path )
    {
        this.path = path;
    }

    /**
     * @return the singleton image pool for this plug-in
     */
    private static ImagePool imagePool()
    {
        // Needs the activator to be constructed; otherwise instance() is null and this throws
        // NullPointerException.
        return NaUiActivator.instance().imagePool();
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ss.platform.api.rcp.ui.IImageContainer#image()
     */
    @Override public Image image() 
    {
        // A null pool makes this throw NullPointerException, while imageDescriptor() and url()
        // return null instead.
        return imagePool().image( this.path );
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ss.platform.api.rcp.ui.IImageContainer#path()
     */
    @Override public String path()
    {
        return this.path;
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ss.platform.api.rcp.ui.IImageContainer#imageDescriptor()
     */
    @Override public ImageDescriptor imageDescriptor() 
    {
        ImagePool pool = imagePool();
        if( pool == null )
            return null;
        return pool.imageDescriptor( this.path );            
    }

    /* (non-Javadoc)
     * @see com.pelnelio.ss.platform.api.rcp.ui.IImageContainer#url()
     */
    @Override public URL url() 
    {
        ImagePool pool = imagePool();
        if( pool == null )
            return null;
        return pool.imageURL( this.path );                        
    }


}
