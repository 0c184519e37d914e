// Stand-in for the platform's shared font pool.
package com.pelnelio.ss.platform.api.rcp.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/** Fonts by font data, made once on the display and shared. */
public final class FontPool
{
    private static final Map<FontData, Font> POOL = new HashMap<>();

    private FontPool() { }

    /** @return the pooled font; needs a display (the current one or the default) */
    public static synchronized Font font( FontData fd )
    {
        if( fd == null )
            throw new IllegalArgumentException( "no font data" );
        Display d = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        return POOL.computeIfAbsent( fd, k -> new Font( d, k ) );
    }
}
