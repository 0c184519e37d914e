// Stand-in for the engine's exporter extension.
package com.ember.workbench.export;

import com.ember.workbench.gui.editor.StreamEditor;
import com.pelnelio.core.util.IUserOption;

import java.io.File;
import java.io.IOException;

/** Writes an editor's events to a file; registered at com.ember.workbench.exporters with the name users pick. */
public interface IStreamExporter
{
    /** @param applyEventFilters whether only the events passing the editor's filter are written */
    void export( StreamEditor editor, File outputFile, boolean applyEventFilters ) throws IOException;

    /** @return options shown before exporting, or null */
    IUserOption[] userOptions();

    boolean requiresOutputFile();

    boolean supportsFiltering();
}
