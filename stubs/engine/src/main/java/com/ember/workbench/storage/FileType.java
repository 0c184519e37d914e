// Stand-in for the engine's capture file types.
package com.ember.workbench.storage;

import com.ember.workbench.log.Logs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Kinds of capture files the engine itself knows. */
public enum FileType
{
    ISD, TEXTLOG, UNKNOWN;

    /** @return ISD for a workbench storage, TEXTLOG when the first line is a known log header, else UNKNOWN */
    public static FileType determine( File f )
    {
        if( StorageUtil.isWorkbenchStorage( f ) )
            return ISD;
        try( BufferedReader r = new BufferedReader( new FileReader( f ) ) )
        {
            return Logs.identifyFileParser( r.readLine() ) != null ? TEXTLOG : UNKNOWN;
        }
        catch( IOException e )
        {
            return UNKNOWN;
        }
    }
}
