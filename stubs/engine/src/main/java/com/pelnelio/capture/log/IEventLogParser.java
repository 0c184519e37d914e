// Stand-in for the capture library's text event log parser.
package com.pelnelio.capture.log;

import com.pelnelio.capture.event.IEvent;

import java.io.IOException;

/** Reads the lines of one text event log format. */
public interface IEventLogParser
{
    /** @return whether line is this format's header (a log's first line) */
    boolean isHeader( String line );

    /** @return the line's event, or null for header, comment and blank lines */
    IEvent parseLine( String line ) throws IOException;
}
