// Stand-in for the engine's importer extension.
package com.ember.workbench.export;

import com.pelnelio.capture.event.IEventListener;
import com.pelnelio.java.utils.api.ICanceler;

import java.io.File;
import java.io.IOException;

/** Reads a capture file into events; registered at com.ember.workbench.importers. */
public interface IStreamImporter
{
    /** @return whether this importer reads f */
    boolean correctFileType( File f );

    /** Sends each event of f to listener until canceler says stop. */
    void importEvents( File f, IEventListener listener, ICanceler canceler, ImportOptions options ) throws IOException;
}
