package com.pelnelio.na.ui;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

/**
 * Hook for customized file handling in the NA save functions.
 * <p>
 * Default handling uses the user's home directory.
 * </p>
 */
public interface INaFileLocationHandler
{
    /** Check if capture/network is available.
     * @return true if available to export 
     */
    boolean isInUse( Shell shell );

    /** Gets the default location directory.
     * @return folder that holds default location 
     */
    File defaultLocationDirectory();

    /** Gets the proposed location file.
     * @return file to save capture as or null for no proposed 
     */
    File proposedSaveFile();
    
    /** Performs a post save action after a save;
     * @param shell
     */
    void postSaveAction( Shell shell );
}
