/*
 * Imports a text file of debug messages, one per line, each written as raw byte text between
 * FileFormat's prefix and suffix. The bytes on each line are parsed into a DebugMessage, wrapped
 * in an event and passed to the listener. correctFileType accepts a file by the shape of its first
 * line alone.
 */
package com.pelnelio.na.importer;

import com.ember.workbench.export.IStreamImporter;
import com.ember.workbench.export.ImportOptions;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventListener;
import com.pelnelio.java.utils.LangUtilities;
import com.pelnelio.java.utils.api.ICanceler;
import com.pelnelio.pti.FileFormat;
import com.pelnelio.pti.debugchannel.DebugMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;

/**
 * Stream importer implementation for raw debug message files.
 *
 */
public class RawDebugMessageImporter implements IStreamImporter {


    @Override
    public void importEvents(File input, IEventListener listener, ICanceler canceler, ImportOptions options) throws IOException {

        try (BufferedReader br = new BufferedReader(new FileReader(input))) {

            String line;
            // Timestamps come from the wall clock at import time, not from the file: the first
            // message gets 0 and each later one the milliseconds elapsed since then.
            long importMillis = -1;

            while ((line = br.readLine()) != null) {
                // A blank line, such as a trailing one, holds no message.
                if (StringUtils.isBlank(line)) {
                    continue;
                }
                // Each other line must be RAW_PREFIX, the byte text, then RAW_SUFFIX. Only the text
                // between them is parsed.
                String bytes = line.substring(FileFormat.RAW_PREFIX.length(),
                        line.length() - FileFormat.RAW_SUFFIX.length());
                byte[] rawMessage = LangUtilities.parseBytes(bytes);
                long importTime = System.currentTimeMillis();

                if (importMillis == -1) {
                    importMillis = importTime;
                }
                importTime -= importMillis;

                DebugMessage msg = DebugMessage.make("import", rawMessage, importTime);
                // Cancel is checked before delivery, so a message built after a cancel is never
                // sent, and again after delivery.
                if(canceler.isCanceled()){
                    break;
                }

                IEvent event = Event.createEvent("import", msg);
                listener.newEvent(event);
                if (canceler.isCanceled()) {
                    break;
                }
            }
        }
        catch (ParseException pe)
        {
            // A byte-text parse failure is reported as an IOException carrying only the parser's
            // message.
            throw new IOException("File parsing exception: " + pe.getMessage());
        }
    }

    @Override
    public boolean correctFileType(File f) {
        try (BufferedReader br = new BufferedReader(new FileReader(f))){
            String str = br.readLine();
            int openBrackets = StringUtils.countMatches(str,"[");
            int closeBrackets = StringUtils.countMatches(str,"]");

            // The first line must hold exactly one '[' and one ']' and carry the prefix and
            // suffix. For an empty file readLine gives null, countMatches counts 0, and the check
            // fails before startsWith runs.
            return openBrackets == 1 && closeBrackets == 1 &&
                    str.startsWith(FileFormat.RAW_PREFIX) && str.endsWith(FileFormat.RAW_SUFFIX);

        } catch (IOException e) {
            return false;
        }
    }

}
