/*
 * Opens an old-format tree model file from disk. The disk file is linked into the workspace, and a
 * temp file is created under a base name adjusted by fixFileName. An import job is built from the
 * disk path to the temp file's location. A UI job then opens the temp file in the tree diagram
 * editor, hands the editor the linked original through setInitialFile, and shows a notice about
 * the old format. Any exception while these steps are prepared is rethrown unchecked through
 * ErrorHandler.wrap.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesManager;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.v200x.importing.ImportOldFileJob;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

/**
 * A launcher that imports old-format tree model files into a temporary file and opens it
 */
public class OldTreeModelLauncher implements IEditorLauncher {

    /**
     * Called by the workbench with the chosen file's path. The editor works on the temp file,
     * while the linked original is passed to it separately.
     */
    @Override
    public void open(IPath fileOnDisk) {

        try {
            IFile initialFile = ResourcesManager.getInstance().linkExternalFile(fileOnDisk, null);
            String fileName = fixFileName(fileOnDisk);

            IFile newFile = ResourcesManager.getInstance().createTempFile(fileName, null);

            new ImportOldFileJob(fileOnDisk.toOSString(), newFile.getLocation().toOSString(), 0,
                ApplicationPreferencesManager.getUIPreferenceStore()) {

                // Called by the import job when it needs a package ID. With no validator given,
                // the prompt accepts any text, numeric or not. On cancel, JFace returns null
                // rather than the empty initial value.
                @Override
                public String getPackageID() {

                    InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(),
                        "Import Protected Package",
                        "Enter numeric package ID for " + fileName + ":", "", null);
                    dialog.open();
                    return dialog.getValue();
                }
            };

            UIJob openDiagramJob = new UIJob("Open imported file") {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {

                    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                                          .getActivePage();

                    try {
                        // The cast assumes this editor ID always yields a TreeDiagramEditor.
                        // Exceptions other than PartInitException are not caught here and escape
                        // the UI job.
                        TreeDiagramEditor editor = (TreeDiagramEditor) IDE.openEditor(
                            activePage, new FileEditorInput(newFile),
                            "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor"); //$NON-NLS-1$
                        editor.setInitialFile(initialFile);
                        MessageDialog.openInformation(editor.getSite().getShell(),
                            Messages.OldTreeModelLauncher_oldFormatWarning,
                            Messages.OldTreeModelLauncher_oldFormatInformation);
                    } catch (PartInitException e) {
                        // An editor that fails to open is logged and reported to the user.
                        LoggingUtil.getLog().error("", e);
                        MessageDialog.openError(activePage.getWorkbenchWindow().getShell(),
                            "Open Imported File", e.getMessage());
                    }
                    // OK is returned even after a failed open. That failure is reported only
                    // through the log entry and the error dialog above.
                    return Status.OK_STATUS;
                }
            };
            openDiagramJob.schedule();
        } catch (Exception e) {
            // open declares no checked exceptions, so any failure is rethrown as the unchecked
            // throwable that ErrorHandler.wrap returns.
            throw ErrorHandler.wrap(e);
        }
    }

    /**
     * Returns the file name without extension for the temp file. Names containing "trex" are
     * changed: upper-cased on Windows and Mac OS X, "trex" replaced by "tr-x" elsewhere.
     */
    private static String fixFileName(IPath fileOnDisk) {

        String fileName = fileOnDisk.removeFileExtension().lastSegment();

        // The check is case-sensitive, so "TREX" or "Trex" leaves the name unchanged. For example,
        // "mytrex" becomes "MYTREX" on Windows and Mac OS X and "mytr-x" on other systems.
        if (fileName.contains("trex")) { //$NON-NLS-1$
            String template = "Note: that the program needs to temporarily change imported file name '" //$NON-NLS-1$
                    + fileName + "' to '{0}'"; //$NON-NLS-1$

            if (Platform.getOS().equals(Platform.OS_WIN32)) {
                fileName = fileName.toUpperCase();
            } else if (Platform.getOS().equals(Platform.OS_MACOSX)) {
                fileName = fileName.toUpperCase();
            } else {
                fileName = fileName.replace("trex", "tr-x"); //$NON-NLS-1$//$NON-NLS-2$
            }

            // The template's {0} is filled with the new name. The note goes to standard output,
            // not to the log or a dialog.
            System.out.println(NLS.bind(template, fileName));
        }
        return fileName;
    }
}
