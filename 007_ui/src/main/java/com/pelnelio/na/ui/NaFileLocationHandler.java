package com.pelnelio.na.ui;

import com.pelnelio.core.util.IOUtilities;
import com.pelnelio.java.utils.extension.Extension;

import java.io.File;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Shell;

/**
 * Handler to provide plug in point to the save/export actions.
 */
public class NaFileLocationHandler
{
    private static final String EXT_ID = 
        "com.pelnelio.na.ui.fileLocationHandler";

    /**
     * Fallback when no extension is registered: no proposed file, never in use, no post-save
     * action, and the user's home as the default directory.
     */
    private static INaFileLocationHandler NULL_HANDLER = new INaFileLocationHandler()
    {
        @Override public void postSaveAction( Shell shell ) { }
        @Override public File proposedSaveFile(){ return null; }
        @Override public File defaultLocationDirectory() { return IOUtilities.userHome(); }
        @Override public boolean isInUse( Shell shell ) { return false; }
    };
    
    private NaFileLocationHandler()
    {
        // static utility
    }

    /** 
     * Extension point for handling of files.
     * @return first registered handler, or a fallback handler using the user's home directory
     */
    public static INaFileLocationHandler defaultHandler()
    {
        Stream<INaFileLocationHandler> handlers = 
            Extension.instance()
                .extensions( EXT_ID, new FileLocationExtensionHandler() );
        // Only the first registered handler is used and any others are ignored; the extensions are
        // looked up again on every call.
        return handlers.findFirst().orElse( NULL_HANDLER );
    }

}
