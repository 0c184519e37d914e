/*
 * Chooses where network capture files are stored: a workspace project named "Network Analyzer"
 * when it exists, otherwise the user's home directory. isInUse checks a preference and, if the
 * project is missing, asks whether to create it, either scheduling a job that creates and opens it
 * or switching the preference off. proposedSaveFile builds an unused timestamped name inside the
 * project, and postSaveAction refreshes the project so the workspace notices files written
 * straight to disk. Every member looks the project up by name on each call rather than caching it.
 */
package com.pelnelio.na.ide;

import com.pelnelio.core.util.IOUtilities;
import com.pelnelio.java.utils.log.Log;
import com.pelnelio.na.ui.INaFileLocationHandler;
import com.pelnelio.na.ui.NaUiPreference;
import com.pelnelio.ss.platform.api.rcp.ui.WorkbenchUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;

public class NaWorkspaceProjectHandler implements INaFileLocationHandler {
    private static final String NETWORK_ANALYZER_PROJECT = "Network Analyzer";
    /**
     * Pattern gives year, abbreviated month name, unpadded day and 24-hour time, joined by
     * underscores and a hyphen so the text can sit inside a file name.
     */
    private static final SimpleDateFormat filestamp = new SimpleDateFormat("yyyy_MMM_d-HH_mm");
    private static final String PROJECT_EXPLORER_ID = "org.eclipse.ui.navigator.ProjectExplorer";

    /**
     * The workspace returns a handle even when no such project exists, so callers must check
     * exists() before using its location.
     */
    private static IProject project() {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(NETWORK_ANALYZER_PROJECT);
    }

    @Override
    public File proposedSaveFile() {
        // A null filename asks for a generated unique name; the result is null when the project
        // does not exist.
        return networkAnalyzerProjectLocation(null);
    }

    @Override
    public File defaultLocationDirectory() {
        IProject p = project();
        if (p.exists())
            return p.getLocation().toFile();
        else
            return IOUtilities.userHome();
    }

    /**
     * If the project is not yet present, asks whether it should be created.
     */
    @Override
    public boolean isInUse(Shell parent) {
        // With the preference off the handler reports not in use and never shows the dialog.
        if (!NaUiPreference.USE_WORKSPACE_FOR_ISD_FILES.boolValue())
            return false;

        IProject p = project();
        if (!p.exists()) {
            final boolean yes = MessageDialog.openQuestion(
                    parent,
                    "Create '" + NETWORK_ANALYZER_PROJECT + "' project",
                    "You can keep your captured network traces inside a workspace project or somewhere else in your filesystem. "
                            + "Do you want to create a '"
                            + NETWORK_ANALYZER_PROJECT
                            + "' to store the captured traces in?\n\n"
                            + "If you answer 'yes' project will be created and used as default location for capture files.\n\n"
                            + "If you asnswer 'no' no project will be created and you can store files wherever you choose.\n\n"
                            + "If you change your mind later, you can go to 'Network Analyzer' preference page and toggle the preference there.");
            if (yes) {
                WorkspaceJob wj = new WorkspaceJob("Create Network Analyzer") {

                    @Override
                    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                        p.create(monitor);
                        p.open(monitor);
                        return Status.OK_STATUS;
                    }
                };
                // schedule returns at once, so the project may still be missing when this method
                // returns true.
                wj.schedule();

                try {
                    WorkbenchUtils.getActiveWorkbenchPage().showView(PROJECT_EXPLORER_ID);
                } catch (PartInitException pie) {
                    Log.warning("Could not create project explorer view.", pie);
                }
            } else {
                // Declining turns the preference off, so later calls return false at the first
                // check instead of asking again.
                NaUiPreference.USE_WORKSPACE_FOR_ISD_FILES.boolSet(false);
            }
            return yes;
        }
        return true;
    }

    @Override
    public void postSaveAction(Shell shell) {
        networkAnalyzerProjectRefresh();
    }

    private static File networkAnalyzerProjectLocation(String filename) {
        IProject p = project();
        if (p.exists()) {
            if (filename != null) {
                return new File(p.getLocation().toFile(), filename);
            } else {
                String filestampS = filestamp.format(new Date());
                // Starting at -1 makes the first pass use 0, which adds no suffix; if
                // capture-STAMP.isd exists the loop tries capture-STAMP-1.isd, then -2, until a
                // free name appears.
                int i = -1;
                File f;
                do {
                    i++;
                    f = new File(p.getLocation().toFile(), "capture-" + filestampS + (i > 0 ? "-" + i : "") + ".isd");
                } while (f.exists());
                return f;
            }
        } else {
            return null;
        }
    }

    private static void networkAnalyzerProjectRefresh() {
        IProject p = project();
        if (p.exists()) {
            try {
                // Files written through java.io bypass the workspace, so a full-depth refresh is
                // needed for them to show up; any failure is only logged so the save itself still
                // counts as done.
                p.refreshLocal(IResource.DEPTH_INFINITE, null);
            } catch (Exception e) {
                Log.warning("Failed to refresh project", e);
            }
        }
    }
}
