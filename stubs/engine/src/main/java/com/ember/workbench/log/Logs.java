// Stand-in for the engine's registry of text event log formats.
package com.ember.workbench.log;

import com.pelnelio.capture.log.IEventLogParser;
import com.pelnelio.isd_file.EventLogParserWriter;

/** Text event log formats, told apart by their first line. */
public final class Logs
{
    private static final IEventLogParser[] PARSERS = { EventLogParserWriter.instance() };

    private Logs() { }

    /** @return the parser whose header firstLine is, or null */
    public static IEventLogParser identifyFileParser( String firstLine )
    {
        for( IEventLogParser p : PARSERS )
            if( firstLine != null && p.isHeader( firstLine ) )
                return p;
        return null;
    }
}
