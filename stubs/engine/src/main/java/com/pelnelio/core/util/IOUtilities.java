// Stand-in for the engine's file utilities.
package com.pelnelio.core.util;

import java.io.File;

/** File system helpers. */
public final class IOUtilities
{
    private IOUtilities() { }

    /** @return the user's home folder */
    public static File userHome()
    {
        return new File( System.getProperty( "user.home" ) );
    }
}
