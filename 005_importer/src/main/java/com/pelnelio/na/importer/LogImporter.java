/*
 * Imports a text log in two passes over the same file. The first pass reads only the first line
 * and lets Logs pick a parser from it. The second pass reopens the file and feeds every line, the
 * first one included, to that parser, passing each non-null event to the listener.
 */
package com.pelnelio.na.importer;

import com.ember.workbench.export.IStreamImporter;
import com.ember.workbench.export.ImportOptions;
import com.ember.workbench.log.Logs;
import com.ember.workbench.storage.FileType;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventListener;
import com.pelnelio.capture.log.IEventLogParser;
import com.pelnelio.java.utils.api.ICanceler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

public class LogImporter implements IStreamImporter
{
    @Override
    public boolean correctFileType(File f)
    {
    	if (FileType.determine(f) == FileType.TEXTLOG) {
            return true;
        } else {
            return false;
    	}
    }

    @Override
    public void importEvents(File file, IEventListener listener, ICanceler canceler, ImportOptions options)
            throws IOException
    {
        BufferedReader br = null;
        IEventLogParser parser = null;
        try
        {
            br = new BufferedReader(new FileReader(file));
            String line = br.readLine();
            // Only the first line decides the format; if no parser matches, the import fails with
            // an IOException before any event is sent.
            parser = Logs.identifyFileParser(line);

            if (parser == null)
            {
                throw new IOException("No valid file parser found.");
            }
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    // ignored, the parser has already been identified
                }
            }
        }

        LineNumberReader reader = null;
        try
        {
            // A fresh reader starts again at the top, so the line used for identification is also
            // parsed as data.
            reader = new LineNumberReader(new FileReader(file));

            String line;
            while ((line = reader.readLine()) != null)
            {
                IEvent e = parser.parseLine(line);

                // A null result means the parser made no event from that line, and the line is
                // skipped.
                if (e != null)
                {
                    listener.newEvent(e);

                }

                // Cancel is checked after every line, including skipped ones.
                if (canceler.isCanceled()) {
                    break;
                }
            }
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }

    }


}
