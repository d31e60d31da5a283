/*
 * Command handler that rebuilds a workspace project from tutorial files packaged in a bundle.
 * execute opens a cancelable progress dialog that runs this same object on a worker thread. run
 * deletes and recreates the project, converts every .tre, .TRE and .pkg entry under /tretutorials
 * into a .trex file through the old-file importer, and then copies .xls, .XLS, .txt and .trex
 * entries unchanged. Both steps drop the leading bundle folder and rebuild the rest of each
 * entry's folder path inside the project.
 */
package com.dradalia.treeagepro.app.dev;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesManager;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.v200x.importing.ImportOldFileJob;
import com.dradalia.treeagepro.v200x.importing.ImportOldFileUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class ConvertAllTreToTrexHandler extends AbstractHandler implements IRunnableWithProgress {

    private static final String TUTORIALS_PLUGIN_NAME = "com.dradalia.treeagepro.tutorials";

    /**
     * A project with this name is deleted and recreated on every run, so anything stored in it is
     * lost.
     */
    private static final String TUTORIALS_PROJECT_NAME = "Exported Tutorial Project";

    /**
     * Any existing project with this name is deleted first, so each run starts from an empty
     * project.
     */
    private IContainer createTutorialProject(IProgressMonitor monitor) throws CoreException {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(TUTORIALS_PROJECT_NAME);
        if (project.exists()) {
            project.delete(true, monitor);
        }

        project.create(monitor);

        // Folders and files can only be created in an open project, so a project that is still
        // closed after creation is opened here.
        if (!project.isOpen()) {
            project.open(monitor);
        }

        return project;
    }

    /**
     * For each extension, walks the matching bundle entries below oldPath recursively and returns
     * as soon as the monitor reports cancellation.
     */
    private void importTutorialsFiles(
            IProgressMonitor monitor, IContainer container, String oldPath, String... extentions) throws CoreException {
        final Bundle bundle = Platform.getBundle(TUTORIALS_PLUGIN_NAME);

        for (String oldExt : extentions) {
            final Enumeration files = bundle.findEntries(oldPath, "*" + oldExt, true);

            // findEntries returns null when nothing matches, so such an extension is skipped.
            if (files != null) {
                while (files.hasMoreElements()) {
                    if (monitor.isCanceled()) {
                        return;
                    }

                    URL url = (URL) files.nextElement();
                    try {
                        // Removes every '#' from the URL text; if the result is malformed, the
                        // error is logged and the original URL is kept.
                        url = new URL(url.toString().replaceAll("#", ""));
                    } catch (final MalformedURLException ex) {
                        LoggingUtil.getLog().error("", ex);
                    }

                    monitor.setTaskName("Importing " + url.getPath());

                    // Drops the bundle's top folder, so "/tretutorials/a/b.tre" becomes "a/b.tre"
                    // relative to the project.
                    IPath filePath = new Path(url.getFile()).removeFirstSegments(1);

                    IContainer parentFolder = container;
                    final IPath folders = filePath.removeLastSegments(1);
                    // Creates each missing parent folder in turn: for "a/b/c.tre", folder "a" is
                    // created first and then "a/b".
                    for (int i = 0; i < folders.segmentCount(); i++) {
                        parentFolder = parentFolder.getFolder(new Path(folders.segment(i)));
                        if (!parentFolder.exists() && (parentFolder instanceof IFolder)) {
                            ((IFolder) parentFolder).create(true, true, monitor);
                        }
                    }
                    // Replaces the last extension with .trex: "a/b.tre" becomes "a/b.trex" and
                    // "x.pkg" becomes "x.trex".
                    final String newFilePath = filePath.toPortableString().replaceAll("\\.[\\w]+$", ".trex");

                    final IFile file = container.getFile(new Path(newFilePath));
                    // Creates the target file empty (null contents) so it has a location on disk
                    // for the importer to write to.
                    file.create(null, true, monitor);

                    try {
                        // The bundle entry is resolved to a local file URL, and "%20" in the
                        // target location is turned back into spaces. A failure is logged and
                        // shown as a subtask, and the loop moves on to the next file.
                        ImportOldFileUtil.importOldFile(
                                FileLocator.toFileURL(url).getFile(), file.getLocation().toString().replace(
                                "%20",
                                " "), ImportOldFileJob.OPTION_NONE,
                                ApplicationPreferencesManager.getUIPreferenceStore());
                    } catch (final Throwable ex) {
                        LoggingUtil.getLog().error("", ex);
                        monitor.subTask("Error: " + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Copies the bundle entries under /tretutorials that match filter into the container, keeping
     * their folder structure below that top folder.
     */
    private void copyFiles(final IContainer container, String filter, IProgressMonitor monitor)
            throws CoreException, IOException {
        final Enumeration entries =
                Platform.getBundle(TUTORIALS_PLUGIN_NAME).findEntries("/tretutorials", filter, true);

        monitor.beginTask(Messages.dlg_ConvertAllTreToTrexHandler_copyFiles, -1);

        while (entries != null && entries.hasMoreElements()) {
            final URL url = (URL) entries.nextElement();
            IPath filePath = new Path(url.getPath()).removeFirstSegments(1);
            // Counting i down from count to 1 creates ancestors from shallowest to deepest: for
            // "a/b/c.xls" count is 2, so i=2 gives "a" and i=1 gives "a/b".
            final int count = filePath.segmentCount() - 1;
            for (int i = count; i > 0; i--) {
                IFolder folder = container.getFolder(filePath.removeLastSegments(i));
                if (!folder.exists()) {
                    folder.create(true, true, monitor);
                }
            }
            final IFile file = container.getFile(filePath);
            // An existing file, such as a .trex written by the import step or by an earlier
            // pattern, has its contents replaced.
            if (file.exists()) {
                file.setContents(url.openStream(), true, false, monitor);
            } else {
                file.create(url.openStream(), true, monitor);
            }
        }
        monitor.done();
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // A total of -1 is IProgressMonitor.UNKNOWN, so the dialog shows indeterminate progress.
        monitor.beginTask(Messages.dlg_ConvertAllTreToTrexHandler_importTutorialFiles, -1);
        try {
            final IContainer tutorialProjectContainer = createTutorialProject(monitor);
            importTutorialsFiles(monitor, tutorialProjectContainer, "/tretutorials", ".tre", ".TRE", ".pkg");
            for (String file : new String[] { "*.xls", "*.XLS", "*.txt", "*.trex" }) {
                copyFiles(tutorialProjectContainer, file, monitor);
            }

        } catch (final CoreException ex) {
            LoggingUtil.getLog().error("", ex);
            throw new InterruptedException(ex.getLocalizedMessage());
        } catch (IOException ex) {
            LoggingUtil.getLog().error("", ex);
        }
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {
            // fork=true runs this object's run method off the UI thread, and cancelable=true
            // enables the Cancel button whose state the import loop checks.
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
            dialog.run(true, true, this);
        } catch (final Exception ex) {
            throw new ExecutionException("Export error", ex);
        }
        return null;
    }

    /**
     * The command is enabled in every context.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

}
