/*
 * Opens an old-format diagram file by converting it into a new influence diagram file and opening
 * that file instead. open makes a temporary file named after the source and runs
 * ImportDiagxFileJob in the background to write the converted model there. When that job finishes,
 * a UI job opens the temporary file in the influence diagram editor and shows a conversion notice.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.indx.editor.l10n.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

public class DiagxDiagramLauncher implements IEditorLauncher {

    public void open(IPath file) {
        
        // The window is captured here on the calling thread because the UI job that uses it runs
        // later.
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        String fileNameWithoutExtension = fixFileName(file);
        try {
            // If creating the temporary file fails, the error is logged and no job is scheduled.
            final IFile newFile = ResourcesManager.getInstance().createTempFile(fileNameWithoutExtension, null);
            final Job importJob = new ImportDiagxFileJob(file.toOSString(), newFile.getLocation().toOSString());
            // The import runs as a background job, and the UI job below is scheduled when it ends.
            final UIJob uiJob = new UIJob("Open Diagram") {

                public IStatus runInUIThread(IProgressMonitor monitor) {
                    try {
                        // A failed import is reported through its job's status; the temp file is not opened.
                        if (!importJob.getResult().isOK()) {
                            return Status.CANCEL_STATUS;
                        }
                        IDE.openEditor(window.getActivePage(), new FileEditorInput(newFile),
                            "com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor");
                        MessageDialog.openInformation(window.getShell(), "",
                            Messages.DiagxDiagramLauncher_diagxConversionMessage);
                    } catch (Exception e) {
                        LoggingUtil.getLog().error("",e);
                        return Status.CANCEL_STATUS;
                    }
                    return Status.OK_STATUS;
                }

            };
            // The listener is added before the job is scheduled, so its done event is always seen;
            // it starts the UI job whatever the import result was.
            importJob.addJobChangeListener(new JobChangeAdapter() {
                public void done(IJobChangeEvent event) {
                    uiJob.schedule();
                }
            });
            importJob.schedule();
        } catch (CoreException e) {
            LoggingUtil.getLog().error("",e);
        }
    }

    /**
     * Returns the file name without its extension, changed when it contains the lowercase text
     * indx: on Windows and macOS the whole name is upper-cased, and elsewhere each indx becomes
     * in-x, so report.indx.diagx gives REPORT.INDX or report.in-x.
     */
    private static String fixFileName(IPath file) {
        String fileNameWithoutExtension = file.removeFileExtension().lastSegment();
        if (fileNameWithoutExtension.contains("indx")) {
            String errorMessage =
                "Note: that the program needs to temporarily change imported file name '"
                    + fileNameWithoutExtension + "' to '{0}'";
            if (Platform.getOS().equals(Platform.OS_WIN32)) {
                fileNameWithoutExtension = fileNameWithoutExtension.toUpperCase();
            } else if (Platform.getOS().equals(Platform.OS_MACOSX)) {
                fileNameWithoutExtension = fileNameWithoutExtension.toUpperCase();
            } else {
                fileNameWithoutExtension = fileNameWithoutExtension.replace("indx", "in-x");
            }
            errorMessage =
                NLS.bind(errorMessage, fileNameWithoutExtension);
            // The note goes to standard output only and is not shown in a dialog.
            System.out.println(errorMessage);
        }
        return fileNameWithoutExtension;
    }

}
