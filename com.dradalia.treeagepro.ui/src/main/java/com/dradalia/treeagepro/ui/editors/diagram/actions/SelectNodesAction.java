/*
 * Offers a workbench action that opens a node-selection dialog, enabled only while the attached
 * part is a tree diagram editor. Running it defers the dialog to the display's event queue and
 * parents it on the part's shell, or on the active window's shell when no part is attached.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.dialogs.SelectNodesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class SelectNodesAction extends TreeDiagramEditorAwareAction {

	public static final String ID = "selectNodes"; //$NON-NLS-1$
	
	public SelectNodesAction(IWorkbenchPage page) {
		super(page);
		setId(ID);
		setText(Messages.dlg_SelectNodesAction_SelectNodesIf);
		setToolTipText(Messages.dlg_SelectNodesAction_SelectNodesIf);
	}

	
	public SelectNodesAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
		setText(Messages.dlg_SelectNodesAction_SelectNodesIf);
		setToolTipText(Messages.dlg_SelectNodesAction_SelectNodesIf);
	}

	/**
	 * asyncExec queues the runnable and returns at once, so the dialog opens on the UI thread
	 * after the current event has been handled, not inside the action's own run.
	 */
	protected void doRun(IProgressMonitor progressMonitor) {
		//dialog invoked asynchronously
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
		
			public void run() {
				IWorkbenchPart part = getWorkbenchPart();
				Shell parent = part != null ? part.getSite().getShell()
						: PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				new SelectNodesDialog(parent).open();
			}
		});
	}
	
	@Override
	public void refresh() {
		// No part, or a part of any other type, leaves the action disabled.
		setEnabled(getWorkbenchPart() != null && getWorkbenchPart() instanceof TreeDiagramEditor);		
	}
}
