package com.pelnelio.na.ui;

import com.pelnelio.ss.platform.api.launcher.ui.SimplicityPerspective;
import com.pelnelio.ss.platform.api.rcp.ui.WorkbenchUtils;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The network analyzer perspective of the Workbench.
 */
public class NetworkAnalyzerPerspective 
implements IPerspectiveFactory
{
    /**
     * switchTo() and is() both compare against this id, so it has to match the id the perspective
     * is registered under.
     */
    private static String ID = "com.ember.workbench.gui.NetworkAnalyzerPerspective";
    
    @Override public void createInitialLayout( IPageLayout layout )
    {
        String editorArea = layout.getEditorArea();
        // The left folder takes SimplicityPerspective.LEFT_RATIO of the space beside the editor
        // area and starts with the device view.
        IFolderLayout topLeft = layout.createFolder( "left", IPageLayout.LEFT, SimplicityPerspective.LEFT_RATIO, editorArea );
        topLeft.addView( "com.pelnelio.ss.platform.internal.api.device.ui.DeviceView" );
        // Placeholder folders stay hidden until a view is opened in them; each takes half of the
        // area it splits, the left folder and the editor area respectively.
        layout.createPlaceholderFolder( "bottomleft", IPageLayout.BOTTOM, 0.5f, "left" );
        layout.createPlaceholderFolder( "bottom", IPageLayout.BOTTOM, 0.5f, editorArea );
    }

    /** 
     * Switch the page to this perspective.
     * @param page to change to perspective
     */
    public static void switchTo( IWorkbenchPage page )
    { 
        WorkbenchUtils.switchToPerspective( NetworkAnalyzerPerspective.ID, page ); 
    }

    /** 
     * Is this string matching this perspective.
     * @param id id of perspective preference 
     * @return true if the id is this perspective's id
     */
    public static boolean is( String id )
    { 
        return NetworkAnalyzerPerspective.ID.equals( id ); 
    }
}
