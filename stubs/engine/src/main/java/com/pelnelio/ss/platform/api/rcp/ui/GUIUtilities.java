// Stand-in for the platform's SWT helpers.
package com.pelnelio.ss.platform.api.rcp.ui;

import org.eclipse.swt.layout.GridLayout;

/** SWT layout helpers. */
public final class GUIUtilities
{
    private GUIUtilities() { }

    /** @return a grid layout without margins or spacing */
    public static GridLayout marginlessGridLayout( int columns, boolean equalWidth )
    {
        GridLayout gl = new GridLayout( columns, equalWidth );
        gl.marginWidth = gl.marginHeight = 0;
        gl.horizontalSpacing = gl.verticalSpacing = 0;
        return gl;
    }
}
