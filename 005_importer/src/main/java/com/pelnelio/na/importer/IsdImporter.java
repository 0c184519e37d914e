/*
 * Reads events out of a workbench ZIP storage file and hands them one by one to a listener. The
 * file type is checked first, then the storage is unpacked into the workbench import directory.
 * Events are pulled until the storage runs out or the canceler reports a cancel, and the storage
 * is disposed of however the loop ends.
 */
package com.pelnelio.na.importer;

import com.ember.workbench.EmberWorkbench;
import com.ember.workbench.export.IStreamImporter;
import com.ember.workbench.export.ImportOptions;
import com.ember.workbench.storage.StorageUtil;
import com.ember.workbench.storage.ZipStorage;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventListener;
import com.pelnelio.java.utils.api.ICanceler;

import java.io.File;
import java.io.IOException;

public class IsdImporter implements IStreamImporter
{
    @Override
    public boolean correctFileType(File f)
    {
        return StorageUtil.isWorkbenchStorage(f);
    }

    @Override
    public void importEvents(File f, IEventListener listener, ICanceler canceler,
            ImportOptions options) throws IOException
    {
        if (!StorageUtil.isWorkbenchStorage(f))
        {
            throw new IOException("This is not an ISD file.");
        }

        File workArea = EmberWorkbench.instance().importDirectory();

        if (!workArea.exists() || !workArea.isDirectory())
        {
            workArea.mkdir();
        }

        ZipStorage zs = null;
        try
        {
            zs = ZipStorage.open(f, workArea);
            IEvent e;
            // A do-while loop checks the cancel flag only after an event has been delivered, so
            // one event is read even if the import was already canceled.
            do
            {
                e = zs.nextEvent(false);
                if (e == null)
                {
                    break;
                }
                listener.newEvent(e);
            }
            while (!canceler.isCanceled());
        }
        finally
        {
            if (zs != null)
            {
                zs.dispose();
            }
        }
    }

}
