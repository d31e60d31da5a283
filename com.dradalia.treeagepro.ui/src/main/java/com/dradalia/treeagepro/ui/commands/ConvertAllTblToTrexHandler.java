/*
 * Imports legacy table files from a folder the user picks into one GlobalTables.trex file inside
 * the workspace project "Imported Global Tables", which is created and opened when needed. Both
 * execute and run show the directory dialog, get the project and call importTableFiles. That
 * method builds a diagram into a fresh empty document, writes it to disk, cycles the project so
 * the workspace sees the file, and opens the file in the tree diagram editor. execute reports
 * progress to nothing, while run uses the monitor it is given and refreshes the project once more
 * at the end.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.v200x.importing.ImportOldFileUtil;
import com.dradalia.treeagepro.v200x.importing.ImportOldTableFileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This class creates the Globals TRex file
 * by wrapping older Tbl files located
 * within a selected folder.
 * 
 */
public class ConvertAllTblToTrexHandler extends AbstractHandler implements IRunnableWithProgress
{  
	private static final String TBL = ".tbl"; 
	/**
	 * The project name is fixed, so every import goes into the same project and replaces the
	 * earlier global tables file.
	 */
	private static final String TABLES_PROJECT_NAME = "Imported Global Tables"; 
		
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
	{
		// The total amount of work is unknown, so the monitor shows indeterminate progress.
		monitor.beginTask("Import table files", IProgressMonitor.UNKNOWN);
		try
		{
			DirectoryDialog fileDialog = new DirectoryDialog(Display.getDefault().getActiveShell());
			fileDialog.setText(Messages.dlg_ConvertAllTblToTrexHandler_selectExistingTablesDirectotry);
			fileDialog.setMessage(Messages.dlg_ConvertAllTblToTrexHandler_tableDirectoryToImportFiles);
			String dir = fileDialog.open();
			// Cancelling the dialog returns before any project is created.
			if (dir == null)
			{
				return;
			}
			IContainer container = createGlobalTablesProject(monitor);
			importTableFiles(monitor, container, dir, TBL);
			container.getProject().refreshLocal(IProject.DEPTH_ONE, monitor);
		} 
		catch (CoreException ex) 
		{
			LoggingUtil.getLog().error("", ex);
			// The CoreException is logged and rethrown as an InterruptedException that carries
			// only its message, because run can declare only that exception or
			// InvocationTargetException.
			throw new InterruptedException(ex.getLocalizedMessage());
		}
	}
	
    public Object execute(ExecutionEvent event) throws ExecutionException 
    {
    	try 						
		{
    		try
    		{
    			IProgressMonitor monitor = new NullProgressMonitor();
    			DirectoryDialog fileDialog = new DirectoryDialog(Display.getDefault().getActiveShell());
    			fileDialog.setText(Messages.dlg_ConvertAllTblToTrexHandler_selectExistingTablesDirectotry);
    			fileDialog.setMessage(Messages.dlg_ConvertAllTblToTrexHandler_tableDirectoryToImportFiles);
    			String dir = fileDialog.open();
    			if (dir == null)
    			{
    				return null;
    			}
    			importTableFiles(monitor, createGlobalTablesProject(monitor), dir, TBL);
    		}
    		catch (CoreException ex) 
    		{
    			LoggingUtil.getLog().error("", ex);
    			// This InterruptedException is caught at once by the outer catch and wrapped in an
    			// ExecutionException.
    			throw new InterruptedException(ex.getLocalizedMessage());
    		}
		} 
    	catch (Exception e) 
		{
			// Every exception, checked or runtime, leaves execute as an ExecutionException with
			// the localized import-error message and the original exception as its cause.
			throw new ExecutionException(Messages.cmd_ConvertAllTblToTrexHandler_importError, e);
		}
		return null;
    }
    
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@SuppressWarnings({ "unused" })
	private class TableFilter implements FileFilter 
	{
        private final String ext;
 
        public TableFilter(final String ext) 
        {
            this.ext = ext;
        }
 
        @Override
        public boolean accept(final File file) 
        {
            return file.getName().toLowerCase().endsWith(ext);
        }
    }

	private IContainer createGlobalTablesProject(IProgressMonitor monitor) throws CoreException
	{
		IContainer importContainer = null;
		// getProject only returns a handle, and a newly created project is closed, so both create
		// and open are needed before any file can be added.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(TABLES_PROJECT_NAME);
		if(!project.exists())
		{
			project.create(monitor);
		}
		if(!project.isOpen())
		{
			project.open(monitor);
		}
		importContainer = project;
		return importContainer;
	}
	
	private void importTableFiles(IProgressMonitor monitor, IContainer container, String folderPath, String extension) throws CoreException
	{
		TreeDocument document = SemanticUtil.createEmptyDocument();
		Diagram diagram = ImportOldTableFileUtil.createGlobalTablesDiagram(folderPath, document, monitor);
		
		IFile newFile = container.getFile(new Path("GlobalTables.trex"));

		// delete existing file
		if (newFile.exists()) {
			// A forced delete removes the old file even when it is out of sync with the file
			// system, and the first true keeps a copy in local history.
			newFile.delete(true, true, monitor);
		}
		// Any literal %20 in the location string is turned into a space before the path is passed
		// to the save routine.
		String treePathLoc = newFile.getLocation().toString().replace("%20", " ");
		try {
			ImportOldFileUtil.saveTreeDiagramResource(treePathLoc, document, diagram);
		} catch (IOException e) {
			// A save failure is logged and the project cycle and the editor opening below are
			// skipped.
			LoggingUtil.getLog().error("", e);
			return;
		}
		
		// The file was written through its file-system path rather than through the workspace, so
		// the project is closed, reopened and fully refreshed before the editor is opened on it.
		container.getProject().close(monitor);
		container.getProject().open(monitor);
		container.getProject().refreshLocal(IProject.DEPTH_INFINITE, monitor);

		// open the new diagram file
		IEditorInput editorInput = new FileEditorInput(newFile);
		// The editor id names the tree diagram editor, and the cast relies on IDE.openEditor
		// returning that editor.
		TreeDiagramEditor editorPart = (TreeDiagramEditor) IDE.openEditor(	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), 
													editorInput, "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor");
	}
}
