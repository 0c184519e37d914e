// Stand-in for the capture file library's storage of a stream.
package com.pelnelio.isd_file;

import com.pelnelio.capture.event.IEvent;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/** Where a stream's events are kept, in segments, until committed to a capture file. */
public interface IWorkbenchStorage
{
    /** Appends e to the last segment, or to a new one when newSegment. */
    void appendEvent( IEvent e, boolean newSegment ) throws IOException;

    /** @return stream info and security profiles, saved with the events */
    Properties properties();

    /** Names the capture file that commit writes. */
    void setFile( File f );

    /** Writes the capture file. */
    void commit() throws IOException;

    /** Releases the storage's working files. */
    void dispose();
}
