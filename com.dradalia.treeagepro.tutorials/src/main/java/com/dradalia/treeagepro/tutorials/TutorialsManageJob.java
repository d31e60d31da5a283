/*
 * UI job that copies bundled tutorial models, and optionally read-me pages, into workspace
 * projects, and tells the user when the installed bundle version is newer than the one remembered.
 * runInUIThread copies when forced or when the examples project is missing; otherwise it may show
 * an overwrite popup. It then refreshes the workspace root, creates the read-me project if the
 * workspace has no projects, and copies the tutorial tree plus, except for the business product,
 * the Object Interface example. Copying goes through copyFiles, which mirrors bundle paths into
 * project folders using createFolder and createFile. Two preference keys store the version last
 * copied and the version whose popup was closed.
 */
package com.dradalia.treeagepro.tutorials;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.tutorials.l10n.Messages;
import com.dradalia.treeagepro.ui.dialogs.NotificationPopup;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class TutorialsManageJob extends UIJob {
    private static final String PLUGIN_ID = "com.dradalia.treeagepro.tutorials"; //$NON-NLS-1$

    /**
     * Preference key for the bundle version whose tutorials were last copied.
     */
    private static final String PREF_VERSION_KEY = PLUGIN_ID + "_version";

    /**
     * Preference key for the bundle version whose update popup was closed; showPopup checks it
     * before the copied version.
     */
    private static final String PREF_POPUP_CLOSED_VERSION_KEY = PLUGIN_ID + ".popupClosedVersion";

    private final Bundle bundle;
    private final Version version;
    /**
     * When true, tutorials are copied even if the examples project exists, and files with the same
     * path are overwritten.
     */
    private final boolean forceCopyTutorial;

    /**
     * Allows creating the new project with read-me pages, which happens only when the workspace
     * has no projects.
     */
    private final boolean copyReadMe;

    public TutorialsManageJob(boolean copyReadMe, boolean forceCopyTutorial) {
        super(Messages.action_TutorialsManageJob_jobName0);

        this.copyReadMe = copyReadMe;
        // Requires the bundle to be installed, because getVersion is called on the result straight
        // away.
        this.bundle = Platform.getBundle(PLUGIN_ID);
        this.version = bundle.getVersion();
        this.forceCopyTutorial = forceCopyTutorial;
    }

    @Override
    public IStatus runInUIThread(IProgressMonitor monitor) {
        // Subclasses may change the examples project, so the existence check uses whatever
        // getExampleModelsProject returns.
        boolean copyTutorial = forceCopyTutorial || !getExampleModelsProject().exists();

        // The popup appears only when nothing is copied in this run. Its Overwrite action
        // schedules a forced copy job, and closing it records the current version.
        if (!copyTutorial && showPopup()) {
            NotificationPopup.show(Messages.action_TutorialsManageJob_updateTitle,
                    Messages.action_TutorialsManageJob_updateMessage, "Overwrite",
                    () -> new TutorialsManageJob(false, true).schedule(), this::popupClosed);
        }

        try {
            // A depth-one refresh picks up projects added or removed on disk before they are
            // counted.
            ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_ONE, monitor);

            // copy ReadMe pages to new project if needed
            if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length == 0) {
                // Runs only for an empty workspace; the progress task begins even when copyReadMe
                // is false.
                monitor.beginTask(Messages.action_TutorialsManageJob_createProjectTask, IProgressMonitor.UNKNOWN);
                if (copyReadMe) {
                    IProject newProject = getNewProject();
                    createProject(newProject, monitor);
                    copyReadMe(newProject, monitor);
                }
            }

            // copy tutorial files
            if (copyTutorial) {
                IProject exampleModelsProject = getExampleModelsProject();
                createProject(exampleModelsProject, monitor);
                // The source is the product-specific tutorials folder, made absolute within the
                // bundle with a leading slash.
                copyTutorialsFiles(exampleModelsProject, "/" + ProductType.get().getTutorialsDir(), monitor); //$NON-NLS-1$

                // copy example OI project unless this is the business product
                if (ProductType.get() != ProductType.BUSINESS) {
                    copyObjectInterfaceTutorial(monitor);
                }

                // Stored only after the copy steps above succeed; showPopup falls back to this
                // value.
                PlatformUI.getPreferenceStore().setValue(PREF_VERSION_KEY, version.toString());
            }
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            // Any failure stops the remaining copying and returns an error status; files already
            // copied stay in place.
            return new Status(Status.ERROR, PLUGIN_ID, e.getLocalizedMessage());
        }

        return new Status(Status.OK, PLUGIN_ID, "");
    }

    /**
     * Returns true when the running bundle version is newer than the remembered one, comparing
     * only major, minor and micro. For example, a stored 3.1.0 against bundle 3.2.0.x compares
     * 3.2.0 with 3.1.0, so the popup shows.
     */
    private boolean showPopup() {
        try {
            Version currentVersion = Version
                    .valueOf(PlatformUI.getPreferenceStore().getString(PREF_POPUP_CLOSED_VERSION_KEY));
            // valueOf gives the empty version, not null, for a key never stored
            if (Version.emptyVersion.equals(currentVersion)) {
                // If no dismissal was recorded, compare against the version of the last copy
                // instead.
                currentVersion = Version.valueOf(PlatformUI.getPreferenceStore().getString(PREF_VERSION_KEY));
            }
            return currentVersion == null || compareVersions(version, currentVersion) > 0;
        } catch (RuntimeException e) {
            // A stored version that fails to parse is logged and treated as needing the popup.
            LoggingUtil.getLog().error("", e);
            return true;
        }
    }

    /**
     * Drops qualifiers, so 2.0.0.a and 2.0.0.b compare as 0 and do not trigger the popup.
     */
    private static int compareVersions(Version v1, Version v2) {
        Version v1Clone = new Version(v1.getMajor(), v1.getMinor(), v1.getMicro());
        Version v2Clone = new Version(v2.getMajor(), v2.getMinor(), v2.getMicro());

        return v1Clone.compareTo(v2Clone);
    }

    /**
     * Called when the popup closes, so the same version does not prompt again.
     */
    private void popupClosed() {
        PlatformUI.getPreferenceStore().setValue(PREF_POPUP_CLOSED_VERSION_KEY, version.toString());
    }

    // get tutorials project
    protected IProject getExampleModelsProject() {
        // The project name comes from the localized messages.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(Messages.dgr_CopyTutorialsAction_TutorialProject);
    }

    // get to be created new project
    protected IProject getNewProject() {
        // The name of the project that receives the read-me pages comes from the localized
        // messages.
        return ResourcesPlugin.getWorkspace().getRoot().getProject((Messages.dgr_CopyTutorialsAction_NewProject));
    }

    // copy readme.txt pages
    private void copyReadMe(IProject project, IProgressMonitor monitor) throws CoreException, IOException {
        // Finds every .txt file under /projects in the bundle, including subfolders.
        Enumeration<URL> e = bundle.findEntries("/projects", "*.txt", true); //$NON-NLS-1$ //$NON-NLS-2$
        monitor.beginTask(Messages.action_TutorialsManageJob_copyTaskName, IProgressMonitor.UNKNOWN);

        while (e.hasMoreElements()) {
            URL fullPath = e.nextElement();
            // Drops the leading "projects" segment, so /projects/a/b.txt lands at a/b.txt in the
            // project.
            IPath path = new Path(fullPath.getPath()).removeFirstSegments(1);

            // Creates ancestor folders from the top down: for a/b/c.txt, i=2 gives a and then i=1
            // gives a/b.
            for (int i = path.segmentCount() - 1; i > 0; i--) {
                createFolder(project.getFolder(path.removeLastSegments(i)), monitor);
            }

            // An existing file at that path is overwritten.
            createFile(fullPath, project.getFile(path), monitor);
        }

        monitor.done();
    }

    // copy tutorials files
    private void copyTutorialsFiles(IContainer target, String srcPath, IProgressMonitor monitor)
            throws CoreException, IOException {
        // Each pattern is searched on its own, so the order only changes the order of copying.
        String patterns[] = { "*.trex", "*.tre", "*.pkg", "*.diagx", "*.txt", "*.xls", "*.xlsm", "*.xlsx" };

        copyFiles(target, srcPath, patterns, monitor);
    }

    // copy tutorial example Object Interface project
    private void copyObjectInterfaceTutorial(IProgressMonitor monitor) throws CoreException, IOException {
        String name = Messages.dgr_CopyTutorialsAction_OIProject;
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        createProject(project, monitor);

        String[] allFiles = {
                "*"
        };

        // Common files are copied first and then the platform set: the win folder on Windows,
        // otherwise the mac folder. A later copy overwrites a file with the same path.
        copyFiles(project, "/treeagepro.oi/common", allFiles, monitor); //$NON-NLS-1$

        if (Platform.getOS().equals("win32")) //$NON-NLS-1$
        {
            copyFiles(project, "/treeagepro.oi/win", allFiles, monitor); //$NON-NLS-1$
        } else {
            copyFiles(project, "/treeagepro.oi/mac", allFiles, monitor); //$NON-NLS-1$
        }

        project.getDescription().setName(name);
    }

    // copy generic method for common use
    private void copyFiles(IContainer target, String srcPath, String[] patterns, IProgressMonitor monitor)
            throws CoreException, IOException {
        monitor.beginTask(Messages.action_TutorialsManageJob_copyTaskName, IProgressMonitor.UNKNOWN);

        for (String pattern: patterns) {
            // Searches subfolders too; a null result for a pattern counts as no matches.
            Enumeration<URL> e = bundle.findEntries(srcPath, pattern, true);
            while (e != null && e.hasMoreElements()) {
                URL fullPath = e.nextElement();
                // Skips any entry whose path contains .svn, including files inside such folders.
                if (fullPath.getFile().contains(".svn")) {
                    continue;
                }
                // Strips as many leading segments as srcPath has names. For example,
                // "/tutorials/basic" splits into "", "tutorials", "basic", which is length 3, so 2
                // segments go, and /tutorials/basic/sub/a.trex becomes sub/a.trex.
                IPath path = new Path(fullPath.getPath()).removeFirstSegments(srcPath.split("/").length - 1); //$NON-NLS-1$

                // Creates the ancestor folders top down, as in copyReadMe.
                for (int i = path.segmentCount() - 1; i > 0; i--) {
                    createFolder(target.getFolder(path.removeLastSegments(i)), monitor);
                }

                // A trailing slash marks a folder entry, which the "*" pattern can match; it
                // becomes a folder, not a file.
                if (fullPath.getFile().endsWith("/")) { //$NON-NLS-1$
                    createFolder(target.getFolder(path), monitor);
                } else {
                    createFile(fullPath, target.getFile(path), monitor);
                }
            }
        }

        monitor.done();
    }

    /**
     * Copies each .tblx file under /tables into Special Features/Global Tables. It also mirrors
     * the file's subfolders at the project root.
     */
    private void copyTableFiles(IProject project, IProgressMonitor monitor) throws CoreException, IOException {
        monitor.beginTask(Messages.action_TutorialsManageJob_copyTaskName, IProgressMonitor.UNKNOWN);

        Enumeration<URL> e = bundle.findEntries("/tables", "*.tblx", true); //$NON-NLS-1$ //$NON-NLS-2$

        while (e != null && e.hasMoreElements()) {
            URL fullPath = e.nextElement();
            IPath path = new Path(fullPath.getPath()).removeFirstSegments(1);

            for (int i = path.segmentCount() - 1; i > 0; i--) {
                createFolder(project.getFolder(path.removeLastSegments(i)), monitor);
            }

            IFolder destinationFolder = project.getFolder("Special Features").getFolder("Global Tables");
            createFolder(destinationFolder, monitor);

            IFile destinatinFile = destinationFolder.getFile(path);

            // Unlike createFile, this keeps an existing table instead of overwriting it.
            if (!destinatinFile.exists()) {
                destinatinFile.create(fullPath.openStream(), true, monitor);
            }
        }

        monitor.done();
    }

    /**
     * Replaces an existing file's contents without keeping local history; force allows the write
     * even when the file is out of sync with disk.
     */
    private static void createFile(URL fullPath, IFile file, IProgressMonitor monitor)
            throws CoreException, IOException {
        if (file.exists()) {
            file.setContents(fullPath.openStream(), true, false, monitor);
        } else {
            file.create(fullPath.openStream(), true, monitor);
        }
    }

    /**
     * Does nothing when the folder exists, so creating ancestors again is harmless; the parent
     * must already exist.
     */
    private static void createFolder(IFolder folder, IProgressMonitor monitor) throws CoreException {
        if (!folder.exists()) {
            folder.create(true, true, monitor);
        }
    }

    /**
     * Opens the project even when it already exists, since resources cannot be created inside a
     * closed project.
     */
    private static void createProject(IProject project, IProgressMonitor monitor) throws CoreException {
        if (!project.exists()) {
            project.create(monitor);
        }

        project.open(monitor);
    }

}
