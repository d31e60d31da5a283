/*
 * Pops up the diagram's change-node-type cascade menu on demand, so a node type can be chosen
 * without a right-click. Running it clears and rebuilds the viewer's context menu for the current
 * selection, then shows the submenu found under a fixed path. Enablement adds one condition to the
 * base rule: the first selected object must be a node edit part. Each refresh also swaps the
 * tooltip so that a disabled action tells the user to select a node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.editors.diagram.commands.IdentityCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class ShowChangeNodeTypeAction extends SimpleDiagramAction {

	public static final String ID = "selectNodeType"; //$NON-NLS-1$

	public ShowChangeNodeTypeAction(IWorkbenchPage page) {
		super(page);
		setId(ID);
	}

	public ShowChangeNodeTypeAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
	}

	@Override
	public void refresh() {
		super.refresh();
		setToolTipText(isEnabled() ? "Change Node Type" : "Select the existing node");
	}

	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
		DiagramEditor diagramEditor = (DiagramEditor) getWorkbenchPage().getActiveEditor();
		EditPartViewer viewer = diagramEditor.getDiagramEditPart().getViewer();

		ContextMenuProvider menuMngr = (ContextMenuProvider) viewer.getContextMenu();
		// Remove all context menu items
		menuMngr.removeAll();

		// Recreate our flyout menu items
		menuMngr.buildContextMenu(menuMngr);

		MenuManager changeTypeMenu = (MenuManager) menuMngr.findMenuUsingPath("changeTypeMenu");
		// Create all the menuItems of the cascade menu
		changeTypeMenu.createContextMenu(viewer.getControl()).setVisible(true);
	}

	@Override
	protected boolean calculateEnabled() {
		return super.calculateEnabled()
				&& !getSelection().isEmpty()
				&& getSelectedObjects().get(0) instanceof TreeNodeEditPart;
	}

	@Override
	protected Command getCommand() {
		return IdentityCommand.INSTANCE;
	}
}
