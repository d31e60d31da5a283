/*
 * Action delegate that keeps the latest selection given to selectionChanged. When run, it treats
 * that selection as a tree selection whose first element is a log entry, and it opens a
 * SendErrorReportDialog on that entry with a null parent shell.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.dialogs.SendErrorReportDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.internal.views.log.LogEntry;

/**
 * Opens the error report dialog for the log entry selected in a view.
 */
public class OpenErrorReportDialogAction implements IViewActionDelegate {
	
	private ISelection selection;
	
	/**
	 * Nothing is done with the view; only the selection is used.
	 */
	public void init(IViewPart view) {
	}

	public void run(IAction action) {
        // Requires that selectionChanged has already supplied a TreeSelection whose first element
        // is a LogEntry, because both casts depend on it.
        SendErrorReportDialog dialog = new SendErrorReportDialog(null, (LogEntry) ((TreeSelection) selection).getFirstElement());
		dialog.open();
	}
	
	public void selectionChanged(IAction action, ISelection aSelection) {
		this.selection = aSelection;
	}
}
