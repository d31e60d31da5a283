/*
 * Opens a file in the older influence format by importing it into a temporary workspace file and
 * then opening that file in InfluenceDiagramEditor. The import runs as a background job; when it
 * ends, a UI job checks its result and opens the editor only if the import succeeded. A failure to
 * create the temp file is logged and nothing is opened.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.v200x.importing.ImportInfluenceFileJob;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

public class OldInfluenceDiagramLauncher implements IEditorLauncher {

	@Override
	public void open(final IPath file) {
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// The temp file takes the last segment of the source path as its name.
		final String fileName = fixFileName(file);
		try {
			final IFile newFile = ResourcesManager.getInstance().createTempFile(fileName, null);	
			final Job job = new ImportInfluenceFileJob(file.toOSString(), newFile.getLocation().toOSString());
			final UIJob uijob = new UIJob("Open Diagram") {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						// This runs on the UI thread once the import job has finished.
						// A failed import is reported through its job's status; the empty temp file is not opened.
						if (!job.getResult().isOK()) {
							return Status.CANCEL_STATUS;
						}
						IDE.openEditor(window.getActivePage(), new FileEditorInput(newFile), "com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor");
					} catch (Exception e) {
						// Errors while opening the editor are logged and reported as a cancel
						// status rather than thrown.
						LoggingUtil.getLog().error("", e);
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}
			};
			// The listener is added before the job is scheduled, so its completion cannot be
			// missed; done fires on success and failure alike, leaving the decision to the UI job.
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					uijob.schedule();
				}
			});
			job.schedule();
		} catch (CoreException e) {
			LoggingUtil.getLog().error("", e);
		}
	}
	
	private static String fixFileName(IPath path) {
		return path.lastSegment();
	}

}
