/*
 * Keeps scratch and link files in a hidden work project of the Eclipse workspace and manages the
 * single user project that is open alongside it. Getting any work folder goes through
 * getWorkProject, which on its first call creates or opens the hidden project and prunes stale
 * entries from its tmp folder, so that step runs once per instance. Temp files are created empty
 * and flagged with an in-memory session property, which isFileTemporary reads back. External files
 * are reached through links under the lnk folder, reused when a matching link already exists. Tree
 * documents are also mapped to disk files, keyed by their hash code.
 */
package com.dradalia.treeagepro.core.util;

import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;

/**
 * This class purpose is to unify the way of work with Eclipse workspace
 */
public final class ResourcesManager {
    /**
     * getProject skips a project with this name, so the work project never counts as the user's
     * open project.
     */
    private static final String WORK_PROJECT_NAME = "~work~";
    public static final String TEMP_FOLDER_NAME = "tmp";
    private static final String LNK_FOLDER_NAME = "lnk";
    /**
     * Session properties are held in memory only, so the temp marker is lost when the workspace
     * restarts and isFileTemporary then falls back to the location check.
     */
    private static final QualifiedName TEMP_FILE = new QualifiedName("com.dradalia.treeagepro", "temp");
    private static ResourcesManager instance;
    private IProject workProject;
    /**
     * Only ever incremented by getTempFileName and never reset, so Untitled numbers keep rising
     * for the life of the instance.
     */
    private int newFileCounter;
    private boolean allowFileSystemSaveAs;
    private final SecureRandom random;
    /**
     * Keyed by TreeDocument.hashCode() rather than by the document, so a lookup finds the entry
     * only while the document's hash code is unchanged.
     */
    private final Map<Integer, File> treeFileHash = new HashMap<>();

    /**
     * Return ResourcesManager instance
     */
    public static ResourcesManager getInstance() {
        // Lazily creates the one instance; the constructor is private, so every instance passes
        // through here and the instance field is set before any member method runs.
        if (instance == null) {
            instance = new ResourcesManager();
        }
        return instance;
    }

    /**
     * Feeds buildRandomFileName.
     */
    private ResourcesManager() {
        random = new SecureRandom();
    }

    /**
     * Create new untitled empty file within temporary folder
     * @return Untitled file within temporary folder
     * @throws CoreException
     */
    public IFile createTempFile(final IProgressMonitor monitor) throws CoreException {
        return createTempFile(getTempFileName(), monitor);
    }

    /**
     * Create/recreate new untitled file with provided name within temporary folder
     * @param fileName Name of file
     * @throws CoreException
     */
    public IFile createTempFile(final String fileName, final IProgressMonitor monitor) throws CoreException {
        // A null name fails here; leading and trailing spaces are dropped before the name becomes
        // a workspace path.
        final String tempFileName = fileName.trim();
        // This call may create the work project and clean its tmp folder on first use.
        final IFolder tmpFolder = instance.getWorkFolder(TEMP_FOLDER_NAME, monitor);
        final IFile tmpFile = tmpFolder.getFile(Path.fromOSString(tempFileName));
        // An existing file is emptied with force and local history kept; calling create on it
        // would throw, so the two cases are split.
        if (tmpFile.exists()) {
            tmpFile.setContents(new ByteArrayInputStream(new byte[0]), true, true, monitor);
        } else {
            tmpFile.create(new ByteArrayInputStream(new byte[0]), true, monitor);
        }
        tmpFile.setSessionProperty(TEMP_FILE, true);
        return tmpFile;
    }

    public IFile createRandomTempFile(String prefix, String suffix, IProgressMonitor monitor) throws CoreException {
        // The random name acts as the prefix, so the suffix and any collision index follow it,
        // e.g. prefix "run", draw 42, suffix ".csv" gives "run42.csv".
        return createNewTempFile(buildRandomFileName(prefix.trim(), ""), suffix, monitor);
    }

    public IFile createNewTempFile(String prefix, String suffix, IProgressMonitor monitor) throws CoreException {
        String tempFileName = prefix.trim();
        IFolder tmpFolder = instance.getWorkFolder(TEMP_FOLDER_NAME, monitor);
        IFile tmpFile = tmpFolder.getFile(Path.fromOSString((tempFileName + suffix)));
        // On a clash an index is inserted before the suffix and raised until free: "run42.csv"
        // taken gives "run42_1.csv", then "run42_2.csv", and so on.
        if (tmpFile.exists()) {
            int index = 0;
            do {
                index++;
                tmpFile = tmpFolder.getFile(Path.fromOSString(tempFileName + "_" + index + suffix));
            } while (tmpFile.exists());
        }
        tmpFile.create(new ByteArrayInputStream(new byte[0]), true, monitor);
        tmpFile.setSessionProperty(TEMP_FILE, true);
        return tmpFile;
    }

    public String getNewTempFileAbsolutePath(String prefix, String subPath, IProgressMonitor monitor) throws CoreException, IOException {
        // When the storagePath preference is set, the file is made directly on disk in that
        // directory, subPath is ignored, and no workspace resource or temp marker is created.
        Optional<String> optionalPath = getCustomAnalysisFolderPath();
        String randomFileName = buildRandomFileName(prefix, "");
        if (optionalPath.isPresent()) {
            File file = new File(optionalPath.get(), randomFileName);
            if (file.exists()) {
                // An existing file with the same random name is truncated; otherwise touch creates
                // it, which needs the preference directory to exist.
                Files.write(new byte[0], file);
            } else {
                Files.touch(file);
            }
            return file.getAbsolutePath();
        }

        IFile tmpFile;
        IFolder tmpFolder;
        // subPath may hold several segments; getWorkFolder creates each missing one.
        if (subPath != null && !subPath.isEmpty()) {
            tmpFolder = instance.getWorkFolder(TEMP_FOLDER_NAME + File.separator + subPath, monitor);
        } else {
            tmpFolder = instance.getWorkFolder(TEMP_FOLDER_NAME, monitor);
        }
        tmpFile = tmpFolder.getFile(Path.fromOSString(randomFileName));
        if (tmpFile.exists()) {
            tmpFile.setContents(new ByteArrayInputStream(new byte[0]), true, true, monitor);
        } else {
            tmpFile.create(new ByteArrayInputStream(new byte[0]), true, monitor);
        }
        tmpFile.setSessionProperty(TEMP_FILE, true);
        // Returns the file-system path, not the workspace path.
        return tmpFile.getLocation().toOSString();
    }

    private String buildRandomFileName(String prefix, String suffix) {
        // The draw is 0 to 999999999 with no padding, so prefix "a" yields names from "a0" to
        // "a999999999".
        return prefix + random.nextInt(1000000000) + suffix;
    }

    public String getTempFileName() throws CoreException {
        // No progress monitor is passed, so a first-time work project setup here cannot be
        // cancelled.
        IFolder tmpFolder = getWorkFolder(TEMP_FOLDER_NAME, null);
        String fileName;
        do {
            // Pre-increment makes the first name "Untitled1"; MessageFormat formats the number
            // with the locale's grouping, so counter 1000 gives "Untitled1,000" in an English
            // locale. Only a name is returned; no file is created.
            fileName = MessageFormat.format("Untitled{0}", ++newFileCounter);
        } while (tmpFolder.getFile(Path.fromOSString(fileName)).exists());

        return fileName;
    }
    
    public IFile linkExternalFile(final IPath location, final IProgressMonitor monitor) throws CoreException {
        // Flattens the full path into one name: colons removed and separators turned into '~',
        // e.g. "C:\models\a.trex" becomes "C~models~a.trex" and "/home/u/a.trex" becomes
        // "~home~u~a.trex".
        final String hashPrefix = location.toOSString().replace(":", "").replace(File.separatorChar, '~').replace('/', '~');
        final IFolder lnkFolder = instance.getWorkFolder(LNK_FOLDER_NAME, monitor);
        // Reuses any link in lnk or its subfolders pointing at the same location, so the same
        // external file is linked only once.
        IFile linkFile = findLink(lnkFolder, location, hashPrefix);
        if (linkFile == null) { //Create link
            // Link name is the file name, " - ", then the flattened path, e.g. "a.trex -
            // C~models~a.trex".
            linkFile = lnkFolder.getFile(Path.fromOSString(location.lastSegment() + " - " + hashPrefix));
            try {
                // REPLACE overwrites an existing resource of that name and ALLOW_MISSING_LOCAL
                // lets the link point at a file that does not exist yet.
                linkFile.createLink(location, IResource.REPLACE | IResource.ALLOW_MISSING_LOCAL, monitor);
            } catch (Exception ignored) {
                // Any failure of the first attempt retries under a name where separators and
                // spaces become '-'; an exception from this second attempt propagates.
                linkFile = lnkFolder.getFile(Path.fromOSString(location.toOSString().replace(File.separatorChar, '-').replace(' ', '-')));
                linkFile.createLink(location, IResource.REPLACE | IResource.ALLOW_MISSING_LOCAL, monitor);
            }
        }
        return linkFile;
    }

    /**
     * Create unique temporary (with random name) folder within temporary folder
     * @return Random named folder within temporary folder
     * @throws CoreException
     */
    public IFolder createUniqueTempFolder(final IProgressMonitor monitor) throws CoreException {
        final IFolder tmpFolder = instance.getWorkFolder(TEMP_FOLDER_NAME, monitor);
        return createUniqueFolder(tmpFolder, monitor);
    }

    /**
     * Create all not existing parents of provided folder
     * @param folder folder to create parents of
     * @throws CoreException
     */
    public void ensureParentsExist(IResource folder, IProgressMonitor monitor) throws CoreException {
        // Recurses upward until it reaches an existing folder or a non-folder parent such as the
        // project, then creates folders top-down on the way back.
        IContainer parent = folder.getParent();
        if (parent.getType() == IResource.FOLDER && !parent.exists()) {
            ensureParentsExist(parent, monitor);
        }
        // Only folders are created; for a file argument just its parent folders are made.
        if (folder.getType() == IResource.FOLDER && !folder.exists()) {
            ((IFolder) folder).create(true, true, monitor);
        }
    }

    /**
     * Create and open a new project at provided path. Project must not have been opened before.
     * @param path path of the project folder
     * @throws CoreException
     */
    public IProject createProject(String path, IProgressMonitor monitor) throws CoreException {
        // Asserts run only when enabled, so without them this proceeds even if a project is open.
        assert !isProjectOpened() : "Project is already opened";

        final IPath location = Path.fromOSString(path);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProjectDescription projectDescription = workspace.newProjectDescription(location.lastSegment());
        // If the parent directory maps to a workspace container, such as the workspace root, the
        // default location is kept; otherwise the project is placed at the given path. Its name is
        // the last path segment.
        if (workspace.getRoot().getContainerForLocation(location.removeLastSegments(1)) == null) {
            projectDescription.setLocation(location);
        }
        IProject project = workspace.getRoot().getProject(projectDescription.getName());
        project.create(projectDescription, monitor);
        project.open(monitor);

        return project;
    }

    /**
     * The argument is used as the project name; a missing project is created at the default
     * location only when createNew is set, otherwise null is returned. An existing project is
     * opened.
     */
    public IProject getProject(String pathFromRootProject, boolean createNew) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProjectDescription projectDescription = workspace.newProjectDescription(pathFromRootProject);

        IProject project = workspace.getRoot().getProject(projectDescription.getName());
        try {
            if (!project.exists()) {
                if (createNew) {
                    project.create(projectDescription, null);
                } else return null;
            }
            project.open(null);
        } catch (CoreException e) {
            // Failures are printed and reported as a null result instead of being thrown.
            e.printStackTrace();
            return null;
        }

        return project;
    }

    /**
     * Unlike createProject, the project always gets the default location under the workspace root,
     * named after the last segment, and is not returned.
     */
    public void createDefaultProject(String location, IProgressMonitor monitor) throws CoreException {
        assert !isProjectOpened() : "Project is already opened";

        final IPath locationPath = Path.fromOSString(location);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProjectDescription projectDescription = workspace.newProjectDescription(locationPath.lastSegment());

        IProject project = workspace.getRoot().getProject(projectDescription.getName());
        project.create(projectDescription, monitor);
        project.open(monitor);
    }

    /**
     * Open project from provided path. Project must not have been opened before.
     * If the project is not yet in the workspace, it is created from the folder's .project descriptor.
     * @param path path to the project folder
     * @throws CoreException
     */
    public void openProject(String path, IProgressMonitor monitor) throws CoreException {
        assert !isProjectOpened() : "Project is already opened";

        final IPath location = Path.fromOSString(path);
        // Matches by exact location, so a project already registered for this folder is reused
        // instead of imported again.
        IProject project = findProject(location);
        if (project == null) {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // The name comes from the folder's .project descriptor, so it can differ from the
            // folder name.
            IProjectDescription projectDescription = workspace.loadProjectDescription(location.append(IProjectDescription.DESCRIPTION_FILE_NAME));
            project = workspace.getRoot().getProject(projectDescription.getName());

            project.create(projectDescription, monitor);
        }
        project.open(monitor);
    }

    /**
     * Close current project by removing it from the workspace, keeping its contents
     * @throws CoreException
     */
    public void closeProject(final IProgressMonitor monitor) throws CoreException {
        IProject project = getProject();
        assert (project != null) : "No open project found";
        // deleteContent is false and force true: the project leaves the workspace but its files
        // stay on disk.
        project.delete(false, true, monitor);
    }

    /**
     * Return opened project (if any)
     */
    public IProject getProject() {
        // Returns the first open project in the workspace's order other than the work project; if
        // several are open, the rest are ignored.
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (project.isOpen() && !WORK_PROJECT_NAME.equals(project.getName())) {
                return project;
            }
        }
        return null;
    }

    /**
     * Check if project is opened
     */
    public boolean isProjectOpened() {
        return  (getProject() != null);
    }

    /**
     * Check if provided file is marked temporary or is within work temporary folder
     * @param file checking file
     * @return true if file is temporary
     */
    public static boolean isFileTemporary(IFile file) {
        // Static, so it works without getInstance and uses only handles, never creating the work
        // project.
        final IPath tempPath = getWorkTempFolderPath();
        try {
            // True when the session marker is set, or when the file lies under the work tmp folder
            // and is not named "tree.trex".
            return ((file.getSessionProperty(TEMP_FILE) != null && (Boolean) file.getSessionProperty(TEMP_FILE)) || (tempPath != null && tempPath.isPrefixOf(file.getLocation()) && !file.getName().equals("tree.trex")));
        } catch (CoreException ignored) {
            // If reading the property fails, only the location test applies and "tree.trex" is not
            // excluded.
            return tempPath != null && tempPath.isPrefixOf(file.getLocation());
        }
    }

    /**
     * Depth-first search; a match must point at the location, have a name different from the plain
     * file name and end with the given suffix.
     */
    private IFile findLink(IContainer folder, IPath location, String suffix) throws CoreException {
        for (IResource resource : folder.members()) {
            if (resource.getType() == IResource.FILE) {
                IFile file = (IFile) resource;
                if (file.getLocation() != null && file.getLocation().equals(location)) {
                    if (!file.getName().equals(location.lastSegment()) && file.getName().endsWith(suffix)) {
                        return file;
                    }
                }
            } else if (resource.getType() == IResource.FOLDER) {
                IFile file = findLink((IFolder)resource, location, suffix);
                if (file != null) return file;
            }
        }
        return null;
    }

    private IFolder createUniqueFolder(IFolder parentFolder, IProgressMonitor monitor) throws CoreException {
        ensureParentsExist(parentFolder, monitor);
        // A random UUID name keeps concurrent callers from sharing a folder; create uses force and
        // local flags.
        IFolder uniqueFolder = parentFolder.getFolder(UUID.randomUUID().toString());
        uniqueFolder.create(true, true, monitor);

        return uniqueFolder;
    }

    /**
     * The first call ensures the project exists and is open and prunes tmp; later calls return the
     * cached handle without checking again.
     */
    private IProject getWorkProject(IProgressMonitor monitor) throws CoreException {
        if (workProject == null) {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IProject project = workspace.getRoot().getProject(WORK_PROJECT_NAME);
            if (!project.exists()) {
                // Created with no description and the HIDDEN flag, so it gets the default location
                // under the workspace root.
                project.create(null, IResource.HIDDEN, monitor);
            }
            if (!project.isOpen()) {
                project.open(monitor);
            }
            IFolder folder = project.getFolder(TEMP_FOLDER_NAME);
            if (folder.exists()) {
                // Removes workspace entries in tmp whose files are gone from disk, left from
                // earlier sessions.
                cleanUp(folder, monitor);
            }
            workProject = project;
        }
        return workProject;
    }

    public static IPath getWorkTempFolderPath() {
        // Works on handles without creating anything; the result is null when the workspace cannot
        // resolve the folder's location.
        IProject workProject = ResourcesPlugin.getWorkspace().getRoot().getProject(WORK_PROJECT_NAME);
        if (workProject != null) {
            IFolder tmpFolder = workProject.getFolder(TEMP_FOLDER_NAME);
            if (tmpFolder != null) {
                return tmpFolder.getLocation();
            }
        }
        return null;
    }

    public Optional<String> getCustomAnalysisFolderPath() {
    	// A null or empty preference both mean no custom folder.
    	String preference = ApplicationPrefs.getPreference("storagePath", null);
    	if(Strings.isNullOrEmpty(preference)) {
    		return Optional.empty();
    	} else {
    		return Optional.of(preference);
    	}
    }

    /**
     * Returns true when every member was deleted, so a parent folder is removed only once it
     * becomes empty; an empty folder returns true and is deleted.
     */
    private boolean cleanUp(IContainer container, IProgressMonitor monitor) throws CoreException {
        IResource[] members = container.members();
        int fileCounter = 0;
        for (IResource resource : members) {
            boolean removable = false;
            if (resource.getType() == IResource.FILE) {
                IPath fullPath = resource.getLocation();
                // A file is removable only when it has no location or its disk file is missing;
                // files still on disk are kept.
                removable = (fullPath == null || !fullPath.toFile().exists());
            } else if (resource.getType() == IResource.FOLDER) {
                removable = cleanUp((IFolder)resource, monitor);
            }
            // On cancel the loop stops and the count usually falls short, so the folder is kept.
            // Example: 3 members, 2 deleted, returns false.
            if ((monitor != null) && (monitor.isCanceled())) {
                break;
            } else if (removable) {
               resource.delete(true, monitor);
               fileCounter++;
            }
        }
        return members.length == fileCounter;
    }

    private IProject findProject(IPath location) {
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            // Exact path equality; a subfolder of a project location does not match.
            if (project.getLocation().equals(location)) {
                return project;
            }
        }
        return null;
    }

    /**
     * Returns the workspace project containing the given path
     */
    public IProject findContainingProject(final IPath path) {
        // First pass treats the path as a workspace path such as "/Model/a.trex": the first
        // segment must equal the project's full path and the file must exist in it.
        final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (final IProject project : projects) {
            try {
                // Any exception just skips that project.
                final IPath relativePath = path.removeFirstSegments(1);
                final IFile file = project.getFile(relativePath);
                if (file.exists() && path.removeLastSegments(path.segmentCount() - 1).equals(project.getFullPath())) {
                    return project;
                }
            } catch (Exception ex) {

            }
        }
        for (final IProject project : projects) {
            try {
                // Second pass treats the path as a disk path and strips segments until one equals
                // a project location, e.g. "/data/Model/sub/a.trex" matches a project at
                // "/data/Model" after two removals. It stops at one segment.
                IPath projectPath = new Path(path.toOSString());
                while (projectPath.segmentCount() > 1) {
                    projectPath = projectPath.removeLastSegments(1);
                    if (project.getLocation().equals(projectPath)) {
                        return project;
                    }
                }
            } catch (Exception ex) {

            }
        }
        return null;
    }
    
    /**
     * Return IFolder in work project
     * @param folderName Folder name
     * @param monitor Progress monitor
     * @return IFolder with provided name from work project
     * @throws CoreException
     */
    public IFolder getWorkFolder(final String folderName, final IProgressMonitor monitor) throws CoreException {
        // The lazy work project setup and tmp cleanup happen here.
        final IProject workProject = getWorkProject(monitor);
        final IFolder workFolder = workProject.getFolder(folderName);
        if (!workFolder.exists()) {
            // folderName may have several segments, so any missing parents are created first.
            ensureParentsExist(workFolder, monitor);

        }
        return workFolder;
    }

    public boolean isInWorkspaceRoot(final String location) {
       // A plain string comparison: true only when the location's direct parent equals the
       // workspace root path exactly, including separators and case.
       final String wsName = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
       final String parentPath = new File(location).getParent();
       if (parentPath != null) {
            return parentPath.equals(wsName);
       } else return false;
    }

    public void setAllowFileSystemSaveAs(final boolean allow) {
        allowFileSystemSaveAs = allow;
    }

    public boolean isAllowFileSystemSaveAs() {
        return allowFileSystemSaveAs;
    }

    public void putTreeFilePath(final TreeDocument document, final String filePath) {
        // A later call for the same document replaces the earlier file; a null path fails in the
        // File constructor.
        treeFileHash.put(document.hashCode(), new File(filePath));
    }

    public String getTreeFilePath(final TreeDocument document) {
        final File file = treeFileHash.get(document.hashCode());
        if (file != null) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    public File getTreeFile(final TreeDocument document) {
        return treeFileHash.get(document.hashCode());
    }

    public IFile findFileResourceByLocation(URI location) {
        // Relative URIs return null; when several resources share a location, such as a file and a
        // link to it, only the first found is returned.
        if (location.isAbsolute()) {
            IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(location);
            return files.length > 0 ? files[0] : null;
        }
        return null;
    }
}
