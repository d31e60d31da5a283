/*
 * Imports a tree file into a new diagram file in one pass. The constructor reads the collapse
 * thresholds from the UI preference store and then calls run directly with its own progress
 * monitor, so constructing the job performs the import. run has DMImportProcessor parse the file
 * named by the import options. It hands the resulting tree document and root to
 * TreeDiagramBuilder, which reads this job's thresholds through IImportTreeFileJob, then saves the
 * result and opens it in the tree diagram editor.
 */
package com.dradalia.treeagepro.importer.dm.convert;

import com.dradalia.model.tree.impl.TreeDocumentImpl;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.ApplicationPreferencesManager;
import com.dradalia.treeagepro.v200x.importing.IImportTreeFileJob;
import com.dradalia.treeagepro.v200x.importing.TreeDiagramBuilder;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.parts.DiagramDocumentEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * ImportJob implementation for old files
 */
public class ImportDMTreeJob extends Job implements IImportTreeFileJob {
	private TreeDocumentImpl treeDocument;
	private String newFilePath;
	private boolean hideCloneCopies;
	private NullProgressMonitor nullProgressMonitor;
	private int dynamicCollapseThreshold;
	private int hardCollapseThreshold;

	private IPreferenceStore preferencesStore;
	private DMImportOptions importOpts;

	public ImportDMTreeJob(DMImportOptions opt) throws IOException {
		super("Open old file");
		importOpts = opt;
		preferencesStore = ApplicationPreferencesManager.getUIPreferenceStore();
		// Read once here, these values are what getDynamicCollapseThreshold and
		// getHardCollapseThreshold hand to the diagram builder; later preference changes do not
		// reach this job.
		dynamicCollapseThreshold = preferencesStore.getInt(PrefConst.DYNAMIC_COLLAPSE_NODE_THRESHOLD);
		hardCollapseThreshold = preferencesStore.getInt(PrefConst.HARD_COLLAPSE_NODE_THRESHOLD);
		newFilePath = opt.getNewFileLocation();

		// Keeps only a name, a cancel flag and a running work count; setCanceled also cancels the
		// enclosing job.
		nullProgressMonitor = new NullProgressMonitor() {

			private int totalWork;
			private int worked;
			private String name;
			boolean canceled = false;

			@Override
			public void beginTask( String name, int totalWork) {
				this.name = name;
				this.totalWork = totalWork;
			}

			@Override
			public void setCanceled( boolean value) {
				canceled = value;
				ImportDMTreeJob.this.cancel();
			}

			@Override
			public boolean isCanceled() {
				return canceled;
			}

			@Override
			public void subTask( String name) {
			}

			@Override
			public void internalWorked( double work) {
				// Fractional work is dropped on each call, so 0.5 reported twice adds nothing.
				worked += (int) work;
			}

			@Override
			public void done() {
				worked = totalWork;
			}

		};

		// Runs on the calling thread inside the constructor, not through the job scheduler, and
		// the returned status is discarded.
		run( nullProgressMonitor);
	}

	@Override
	protected IStatus run(IProgressMonitor progressMonitor) {
		try {
			DMImportProcessor processor = new DMImportProcessor( importOpts);
			// Any processor error code other than dm_noErr becomes an IOException carrying the
			// code name and source line, which the outer catch logs before returning
			// CANCEL_STATUS.
			if( processor == null || processor.getErr() != DMImportProcessor.DMErr.dm_noErr)
				throw new IOException( "Unable to process file. " + processor.getErr().name() + ": line " + processor.getErrLineNo());
			treeDocument = (TreeDocumentImpl) processor.getFinalTreeDoc();

			// A document without an active root node yields CANCEL_STATUS with nothing saved or
			// opened.
			if (treeDocument == null || treeDocument.getActiveRootNode() == null) {
				return Status.CANCEL_STATUS;
			}

			hideCloneCopies = TreePreferencesUtils.getBoolean(treeDocument.getActivePreferencesSet(), "hideSuppressCloneCopies");

			// If the imported model has more than 1000 nodes or variables, "show definitions at nodes" is turned to "hide"
			if (treeDocument.getActiveNodes().size() > 1000 || treeDocument.getVariables().size() > 1000) {
				// Either count alone is enough: 1001 variables with 10 nodes still switches the
				// display to hide.
				TreePreferencesUtils.setPref(treeDocument.getActivePreferencesSet(), "displayDefinitionsAtNodes", PrefConst.V_HIDE);
			}

			// Passing this job lets the builder read the collapse thresholds; hideCloneCopyes is
			// called before build when the document preference asks for it.
			TreeDiagramBuilder tb = new TreeDiagramBuilder(treeDocument, processor.getRoot(), this);
			if (hideCloneCopies)
				tb.hideCloneCopyes();

			tb.build();

			tb.save( newFilePath);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			DiagramDocumentEditor te;
			String editorID = "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor";
			// The editor is opened on the options' target file rather than newFilePath; when that
			// file is null, the editor step is skipped and only the workspace refresh follows.
			IFile file2Open = importOpts.getNewFile(); // this is the file imported to
			if( file2Open != null)
			try {
				te = (DiagramDocumentEditor)IDE.openEditor(page, new FileEditorInput( file2Open), editorID);
				// Marking the resource modified lets doSave write the diagram even though no edit
				// was made, and success returns here without the refresh.
				te.getDiagram().eResource().setModified( true);	// make diagram saveable
				te.doSave( (IProgressMonitor)null);			
				return Status.OK_STATUS;
			} catch (PartInitException e) {
				LoggingUtil.getLog().error("", e);
			}
			// Reached when no target file is given or the editor failed to open, so the workspace
			// picks up the saved file.
			try {
				ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				// ignore: file exist but not refreshed
			}
		} catch (IOException e) {
			LoggingUtil.getLog().error("", e);
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	@Override
	public int getDynamicCollapseThreshold() {
		return dynamicCollapseThreshold;
	}

	@Override
	public int getHardCollapseThreshold() {
		return hardCollapseThreshold;
	}

	public DMImportOptions getImportOpts() {
		return importOpts;
	}

	public IPreferenceStore getPreferencesStore() {
		return preferencesStore;
	}

}
