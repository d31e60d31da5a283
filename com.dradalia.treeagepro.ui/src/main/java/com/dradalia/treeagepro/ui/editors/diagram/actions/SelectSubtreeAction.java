/*
 * Provides a command-bound action that selects the whole subtree under one chosen tree node. On
 * each refresh it enables itself only when exactly one node edit part is selected and that part's
 * model node has children. Running it sends a fixed select-subtree request to that edit part,
 * which carries out the selection. doRun depends on that enablement check having passed for the
 * current selection.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class SelectSubtreeAction extends TreeDiagramEditorAwareAction {
	public static final String ID = "selectSubtree";
	public static final String COMMAND_ID = "com.dradalia.treeagepro.ui.diagram.command.selectSubtree";
	/**
	 * The request holds only its type string, so one shared instance serves every run.
	 */
	private static final Request SELECT_SUBTREE_REQUEST = new Request("select_subtree"); //$NON-NLS-1$

	public SelectSubtreeAction(IWorkbenchPage page) {
		super(page);
		setId(ID);
		setActionDefinitionId(COMMAND_ID);
		setText(Messages.cmd_SelectSubtreeAction_selectSubtree);
	}
	
	public SelectSubtreeAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
		setActionDefinitionId(COMMAND_ID);
		setText(Messages.cmd_SelectSubtreeAction_selectSubtree);
	}
	
	protected boolean isSelectionListener() {
        return true;
    }
	
    public void refresh() {
        setEnabled(calculateEnabled());
    }
	
	private boolean calculateEnabled() {
		final IStructuredSelection selection = getStructuredSelection();
		// For example, a selection of two nodes, or of one element that is not a tree node edit
		// part, returns false here.
		if (selection.size() != 1 || !(selection.getFirstElement() instanceof TreeNodeEditPart)) {
			return false;
		}
		
		final TreeNodeEditPart selectedNode = (TreeNodeEditPart) selection.getFirstElement();
		final TreeNode semanticNode = selectedNode.getSemanticNode();

		// return true iff there are children of this node
		return ((semanticNode != null) && !semanticNode.getChildren().isEmpty());
	}
	
	/**
	 * The cast is unchecked, so this depends on the enablement rule above still holding for the
	 * current selection.
	 */
	protected void doRun(IProgressMonitor progressMonitor) {
		((TreeNodeEditPart) getStructuredSelection().getFirstElement()).performRequest(SELECT_SUBTREE_REQUEST);
	}
}
