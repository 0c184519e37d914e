// Stand-in for the engine's data source reading a storage.
package com.ember.workbench.storage;

import com.ember.workbench.core.IStream;
import com.pelnelio.capture.event.IEvent;

import java.io.IOException;

/** Feeds a storage's events to its stream, then finishes the stream; in a thread of its own unless told not to. */
public class StorageDataSource
{
    private final ZipStorage storage;
    private boolean background = true;
    private IStream stream;

    private StorageDataSource( ZipStorage storage ) { this.storage = storage; }

    public static StorageDataSource make( ZipStorage storage ) { return new StorageDataSource( storage ); }

    public void setRunInBackground( boolean background ) { this.background = background; }

    /** Called by StreamUtil.createStream. */
    public void setStream( IStream stream ) { this.stream = stream; }

    /** Reads the events; returns when done unless running in the background. */
    public void start()
    {
        Runnable r = () -> {
            try
            {
                for( IEvent e; ( e = storage.nextEvent( false ) ) != null; )
                    stream.newEvent( e );
            }
            catch( IOException x )
            {
                stream.problem( "Cannot read the capture: " + x.getMessage(), x );
            }
            finally
            {
                stream.finish();
            }
        };
        if( background )
            new Thread( r, "Storage reader" ).start();
        else
            r.run();
    }
}
