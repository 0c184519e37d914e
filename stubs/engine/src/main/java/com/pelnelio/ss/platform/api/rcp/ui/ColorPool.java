// Stand-in for the platform's shared colour pool.
package com.pelnelio.ss.platform.api.rcp.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/** Named colours and a pool of colours by RGB, shared by all widgets. */
public enum ColorPool
{
    BLACK( 0, 0, 0 ),
    WHITE( 255, 255, 255 ),
    GRAY( 192, 192, 192 ),
    DARK_GRAY( 128, 128, 128 ),
    DARKER_GRAY( 64, 64, 64 ),
    RED( 255, 0, 0 ),
    GREEN( 0, 255, 0 ),
    YELLOW( 255, 255, 0 ),
    ORANGE( 255, 153, 0 ),
    MAGENTA( 255, 0, 255 );

    private static final Map<RGB, Color> POOL = new HashMap<>();
    private final RGB rgb;

    private ColorPool( int r, int g, int b )
    {
        this.rgb = new RGB( r, g, b );
    }

    /** @return the pooled colour of this constant */
    public Color color()
    {
        return color( rgb );
    }

    /** @return the pooled colour of the given RGB */
    public static synchronized Color color( RGB rgb )
    {
        return POOL.computeIfAbsent( rgb, Color::new );
    }

    /**
     * Same hue and saturation with another brightness.
     * @param brightness 0 (black) to 255 (full)
     */
    public static Color setBrightness( Color c, int brightness )
    {
        float[] hsb = c.getRGB().getHSB();
        return color( new RGB( hsb[0], hsb[1], Math.max( 0, Math.min( 255, brightness ) ) / 255f ) );
    }
}
