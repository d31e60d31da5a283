/*
 * Moves the selected tree node, with its subtree, one place up or down among its parent's
 * children. The direction is fixed at construction and also picks the action's id, label and icon.
 * calculateEnabled decides from the selection whether a move is possible, and getCommand wraps the
 * list change in an EMF transactional command so it runs in the document's editing domain.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.Activator;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.ui.IWorkbenchPage;

/**
 * An action used to reorder a node or subtree amongst its sibling nodes.
 *
 */
abstract class MoveNodeAction extends TreeDiagramAction {
	/**
	 * True moves toward index 0, false toward the end of the sibling list.
	 */
	private final boolean up;

	MoveNodeAction(final IWorkbenchPage page, boolean up) {
		super(page);
		this.up=up;
		setId(up ? "moveNodeUp" : "moveNodeDown");
		setText("Move Node/Subtree "+(up ? "Up" : "Down"));	
		setImageDescriptor(Activator.getImageDescriptor("icons/etool16/new/move_node_"+(up ? "up.png" : "down.png")));
	}

	protected Request createTargetRequest() {
		return null;
	}


	protected boolean isSelectionListener() {
		return true;
	}
	

	
	protected boolean calculateEnabled() {
		TreeNode sn=getSelectedNode();
		if (sn==null)
			return false;
		if (sn.getParent()==null)
			return false;
		// Only the first selected edit part is checked; a clone cannot be moved.
		if (getSelectedNodeEditParts().get(0).isClone())
			return false;
		EList<TreeNode> sibs=sn.getParent().getChildren();
		// With siblings [A, B, C], moving up is disabled for A and moving down is disabled for C.
		TreeNode n=up ? sibs.get(0) : sibs.get(sibs.size()-1);
		return n!=sn;
	}

	
	protected Command getCommand() {
		final TreeNode node=getSelectedNode();
		AbstractTransactionalCommand tc=new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(node.getDocument()),getText(),List.of()) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				EList<TreeNode> sibs=node.getParent().getChildren();
				int indx=sibs.indexOf(node);
				// Example: moving C up in [A, B, C] removes it to give [A, B], then inserts it at
				// index 1 to give [A, C, B]; moving down inserts at indx+1 of the shortened list
				// the same way.
				if (up && indx>0) {
					sibs.remove(indx);
					sibs.add(indx-1, node);
				}
				else if (!up && indx<sibs.size()-1) {
					sibs.remove(indx);
					sibs.add(indx+1, node);
				}
				return CommandResult.newOKCommandResult();
			}
		};
		// The proxy lets the GEF command stack run the transactional command.
		return new ICommandProxy(tc);
	}
}
