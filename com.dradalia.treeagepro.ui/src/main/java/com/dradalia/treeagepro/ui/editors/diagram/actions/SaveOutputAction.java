/*
 * Exports the debug console output to a text file the user picks. run asks for a path through a
 * Save As dialog, then writes the output in a background Job so the UI thread does not wait for
 * the file write. The view delegate methods let the action be contributed to a view, where
 * run(IAction) forwards to run.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.analysis.util.internal.DebugPaneConsole;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.util.FileDialogs;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class SaveOutputAction extends Action implements IViewActionDelegate {

	public SaveOutputAction() {
		super("Export Output to File"); //$NON-NLS-1$
		this.setToolTipText("Export Output to Text File");
		this.setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
		    .getImageDescriptor("IMG_ETOOL_SAVEAS_EDIT_DISABLED")); //$NON-NLS-1$
		this.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
		    .getImageDescriptor("IMG_ETOOL_SAVEAS_EDIT")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		try {
			final String path = FileDialogs.saveAs("Save As Text File", new String[]{"TXT (*.txt)"}, "output", null,
			    new String[]{"txt"}, true);
			// A null path ends the action without scheduling any export.
			if (path == null) {
				return;
			}

			Job saveOutput = new Job("Save Console Output") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// The path is captured as a final local so the job can use it after run has
					// returned.
					DebugPaneConsole.export(new File(path));
					return Status.OK_STATUS;
				}
			};
			saveOutput.schedule();
		} catch (Exception ex) {
			// Only errors from the dialog or from scheduling are caught here; the export itself
			// runs later on the job's thread.
			LoggingUtil.getLog().error("", ex);
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void run(IAction action) {
		run();
	}

	/**
	 * Selection has no effect on this action, so this hook and init are left empty.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void init(IViewPart view) {
	}
}
