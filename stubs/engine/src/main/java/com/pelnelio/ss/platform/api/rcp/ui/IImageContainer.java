// Stand-in for the platform's image resource contract.
package com.pelnelio.ss.platform.api.rcp.ui;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/** An image resource of a plug-in, by its path in the plug-in. */
public interface IImageContainer
{
    Image image();

    String path();

    ImageDescriptor imageDescriptor();

    URL url();
}
