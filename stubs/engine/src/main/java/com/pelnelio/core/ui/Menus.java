// Stand-in for the platform's menu helpers.
package com.pelnelio.core.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** SWT menu helpers. */
public final class Menus
{
    private Menus() { }

    /** Adds a push item running the action when selected. */
    public static MenuItem addPushItem( Menu menu, String text, Runnable action )
    {
        MenuItem mi = new MenuItem( menu, SWT.PUSH );
        mi.setText( text );
        mi.addListener( SWT.Selection, e -> action.run() );
        return mi;
    }

    public static MenuItem addSeparator( Menu menu )
    {
        return new MenuItem( menu, SWT.SEPARATOR );
    }
}
