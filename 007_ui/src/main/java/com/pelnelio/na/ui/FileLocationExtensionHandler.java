package com.pelnelio.na.ui;

import com.pelnelio.java.utils.extension.IExtensionHandler;
import com.pelnelio.java.utils.extension.IExtensionInformation;

/**
 * Extension handler to provide plugable {@link INaFileLocationHandler} handlers
 */
class FileLocationExtensionHandler implements IExtensionHandler<INaFileLocationHandler>
{
    /** Instantiates the handler class named by the extension's "class" attribute */
    @Override 
    public INaFileLocationHandler load(IExtensionInformation metadata)
    {
        // The cast throws ClassCastException if the named class does not implement
        // INaFileLocationHandler.
        return (INaFileLocationHandler) metadata.instantiateClass(metadata.getAttribute("class")); 
    }
}
