/*
 * Converts legacy .tre and .pkg files under a folder the user picks into .trex files placed beside
 * them, using a new workspace project that links to that folder. execute stores the folder and a
 * timestamped project name in fields, asks for confirmation, and then runs this object in a
 * forked, cancelable progress dialog. run reads those fields, so it depends on execute having set
 * them first. run creates the project, links the folder, walks it with TreeVisitor to convert each
 * file that has no .trex yet, and then cycles and refreshes the project.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesManager;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.v200x.importing.ImportOldFileUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

public class ConvertTreesToTrexHandler extends AbstractHandler implements IRunnableWithProgress
{
	private static final String[] PATTERN_EXTS = new String[] {"tre", "pkg"}; 
 
	private static final String TREEX = ".trex"; 
	/**
	 * {0} receives a stamp in the pattern yyyyMMddHHmm, so runs in different minutes get separate
	 * projects.
	 */
	private static final String TREES_IMPORT_PROJECT_NAME = "Imported Trees ({0})"; 
	
	/**
	 * These fields are set on the UI thread in execute and read by run on the worker thread that
	 * the progress dialog starts.
	 */
	private String location;
	private String projName;
	
    public Object execute(ExecutionEvent event) throws ExecutionException 
    {
		DirectoryDialog fileDialog = new DirectoryDialog(Display.getDefault().getActiveShell());
		fileDialog.setText("Select Existing Trees Directory"); 
		fileDialog.setMessage("Folder to search for existing *.tre and *.pkg files to import:"); 
		location = fileDialog.open();
		if (location == null)
		{
			return null;
		}
		// The stamp is precise only to the minute, so two runs in the same minute produce the same
		// name, and the second run reuses the existing project.
		projName = NLS.bind(TREES_IMPORT_PROJECT_NAME, StringUtil.DateUtils.now("yyyyMMddHHmm"));
		if (!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Link Project and Import", 
				"The project '" + projName + "' will be created, with a link to the folder:\n\n\t" + location + 
						"\n\nFiles with *.tre and *.pkg extension without corresponding *.trex files will be imported and saved. " + 
						"This operation may take a long time, depending on the number of files involved. " + 
						"It is highly recommended that a project-specific folder be targeted, rather than an entire Documents directory or hard drive. " +
						"\n\nOkay to continue?"))
		{
			return null;
		}

		try 
		{
	        IRunnableContext context = new ProgressMonitorDialog(
	            Display.getDefault().getActiveShell());
			// With fork true the import runs off the UI thread, and with cancelable true the
			// Cancel button sets the monitor's cancel flag that TreeVisitor checks. An
			// InvocationTargetException or InterruptedException coming out of run is caught below.
			context.run(true, true, this);
		} 
		catch (Exception e) 
		{
			throw new ExecutionException("Import error", e);
		}
		
		return null;
    }
    
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
	{
		monitor.beginTask("Import trees", IProgressMonitor.UNKNOWN);
		try
		{
			IContainer container = createNewTreesProject(monitor);
			importTreeFiles(monitor, container, location);
			container.getProject().refreshLocal(IProject.DEPTH_ONE, monitor);
		} 
		catch (CoreException ex) {
			LoggingUtil.getLog().error("", ex);
			throw new InterruptedException(ex.getLocalizedMessage());
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
	 */
	@Override
	public boolean isEnabled() 
	{
		return true;
	}

	private IProject createNewTreesProject(IProgressMonitor monitor) throws CoreException 
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
		if(!project.exists())
		{
			project.create(monitor);
		}
		if(!project.isOpen())
		{
			project.open(monitor);
		}
		return project;
	}

	private void importTreeFiles(IProgressMonitor monitor, IContainer container, String folderPath) throws CoreException
	{
		IPath p = new Path(folderPath);
		// For a chosen folder whose path ends in models, the linked folder is named models at the
		// project root.
		String startFolderName = p.lastSegment();
		IFolder folder = container.getFolder(new Path(startFolderName));
		try {
			folder.createLink(p, IResource.NONE, monitor);
		} catch (Exception ex) {
			// A failed link is only logged, so the walk below still runs on the folder handle.
			LoggingUtil.getLog().error("", ex);
		}

		folder.accept(new TreeVisitor(monitor, folder, PATTERN_EXTS), 0);

		// The converted files were written straight to disk, so the project is closed, reopened
		// and fully refreshed so that the workspace lists them.
		folder.getProject().close(monitor);
		folder.getProject().open(monitor);
		folder.getProject().refreshLocal(IProject.DEPTH_INFINITE, monitor);
	}

	private class TreeVisitor implements IResourceProxyVisitor {

		private final List<String> exts;
		private final IProgressMonitor monitor;
		/**
		 * This flag is cleared on cancellation, so every later visit returns false at once and the
		 * rest of the tree is skipped.
		 */
		private boolean go = true;

		public TreeVisitor(IProgressMonitor monitor, IFolder folder, String [] extensions) 
		{
			this.monitor = monitor;
			exts = Arrays.asList(extensions);
		}
 
		public boolean visit(IResourceProxy proxy) throws CoreException {
			if (!go || !proxy.isAccessible() || proxy.isHidden()) {
				return false;
			}

			// check if cancelled; stop at first opportunity
			if (monitor.isCanceled()) {
				go = false;
				return false;
			}

			try {
				String srcPath = proxy.getName();
				Path p = new Path(srcPath);
				// Folders and files with another extension or none return true, so the walk goes
				// on into subfolders. Extensions are lower-cased before the check, so MODEL.TRE is
				// matched.
				if (p.getFileExtension() == null || !exts.contains(p.getFileExtension().toLowerCase())) {
					return true;
				}
				IPath path = proxy.requestResource().getLocation();
				IPath newPath = path.removeFileExtension();
				// For a file at /data/a/model.pkg this gives /data/a/model.trex, which is the path
				// both checked and written.
				String treePathLoc = newPath.toOSString() + TREEX;
				// The check looks at the real file system, so running again over the same folder
				// converts only files added since the last run.
				if (!new File(treePathLoc).exists()) {
					// only import files not already converted
					ImportOldFileUtil.importOldFile(path.toOSString(), treePathLoc, 0, ApplicationPreferencesManager.getUIPreferenceStore());
				}
			} catch (Throwable ex) { 
				LoggingUtil.getLog().error("", ex);
				monitor.subTask("Error: " + ex.getMessage());
			}
			return true;
		}
	}
}
