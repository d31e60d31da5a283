package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.gmf.runtime.common.ui.action.IActionWithProgress;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This action unloads the children of a single selected external subtree node.
 */
public class UnloadSubtreeAction extends SimpleDiagramAction {
	
	/**
	 * Both constructors set this ID, the same text and the "unload_subtree" request type, so keep
	 * them in step.
	 */
	public static final String ID = "unloadSubtree";
	
	/**
	 * Constructor.
	 * @param page the workbench page
	 */
	public UnloadSubtreeAction(IWorkbenchPage page) {
		// Set ID.
		super(page);
		setId(ID);
		
		// Set text and request type.
		setText(Messages.cmd_UnloadSubtreeAction_text);
		setToolTipText(Messages.cmd_UnloadSubtreeAction_tooltip);
		setRequestType("unload_subtree");
	}
	
	/**
	 * Constructor.
	 * @param part the diagram editor
	 */
	public UnloadSubtreeAction(IWorkbenchPart part) {
		// Set ID.
		super(part);
		setId(ID);
		
		// Set text and request type.
		setText(Messages.cmd_UnloadSubtreeAction_text);
		setToolTipText(Messages.cmd_UnloadSubtreeAction_tooltip);
		setRequestType("unload_subtree");
	}
	
	/**
	 * Enablement is recalculated when the operation history changes, such as after an unload or
	 * undo.
	 */
	@Override
	protected boolean isOperationHistoryListener() {
		return true;
	}
	
	@Override
	public IActionWithProgress.WorkIndicatorType getWorkIndicatorType() {
		return IActionWithProgress.WorkIndicatorType.PROGRESS_MONITOR;
	}
	
	@Override
	protected boolean calculateEnabled() {
		Object selectedObj = getStructuredSelection().getFirstElement();
		
		// Enabled only for exactly one selected tree node. That node must be an external subtree
		// node whose semantic node still has children, and the superclass must also allow it. A
		// null first element fails the instanceof check.
		return (getStructuredSelection().size() == 1 && selectedObj instanceof TreeNodeEditPart
				&& SemanticUtil
						.isExternalSubtreeNode(((TreeNodeEditPart) selectedObj).getSemanticNode())
				&& !((TreeNodeEditPart) selectedObj).getSemanticNode().getChildren().isEmpty()
				&& super.calculateEnabled());
	}
	
}
