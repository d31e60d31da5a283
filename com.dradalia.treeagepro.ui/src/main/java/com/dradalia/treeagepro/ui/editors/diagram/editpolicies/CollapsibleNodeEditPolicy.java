/*
 * Lets a tree node edit part collapse and expand the subtree beneath it and reveal hidden
 * ancestors, answering five string request types with GEF commands. A shared selection listener,
 * added in activate and removed in deactivate, turns selection changes into those same requests:
 * selecting a hidden node issues expand_parents, and deselecting the locked subtree root may issue
 * expand_subtree_once. getCommand builds the command for the request type and chains a refresh
 * request sent to the parent tree edit part, so terminal rows are recomputed after visibility
 * changes. Both collapse commands and the full expansion also reselect the host afterwards.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.treeagepro.ui.editors.diagram.TreeSelectionManager;
import com.dradalia.treeagepro.ui.editors.diagram.commands.CollapseSubtreeNodesCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.ExpandTreeNodeCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeDiagramScrollingGraphicalViewer;
import com.dradalia.treeagepro.ui.editors.diagram.requests.RefreshRulersRequest;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.ui.PlatformUI;

public class CollapsibleNodeEditPolicy
	extends AbstractEditPolicy
{
	/**
	 * Holds no state and reads everything from the part it is given, so one instance serves every
	 * host. It casts both the part and its viewer without checks, so each host must be a
	 * TreeNodeEditPart inside a TreeDiagramScrollingGraphicalViewer.
	 */
	private static final EditPartListener SELECTION_LISTENER = new EditPartListener.Stub()
	{
		@Override
		public void selectedStateChanged(EditPart part)
		{
			TreeNodeEditPart ep = (TreeNodeEditPart)part;
			// Select a node?
			if (ep.getSelected() != EditPart.SELECTED_NONE
					&& !ep.getFigure().isVisible())
			{
				// it's not visible
				// Special case: if a subtree is currently locked by the
				// selection manager, only expand when the selected node's
				// grandparent is that locked subtree root
				TreeSelectionManager sm =
					(TreeSelectionManager)((TreeDiagramScrollingGraphicalViewer)ep.getViewer()).getSelectionManager();
				// With a locked subtree, a hidden node is revealed only when its grandparent is
				// the locked root. A node with no parent skips this check and expands. Example:
				// root R is locked and node N sits under child C of R, so C's parent is R and N's
				// parents are expanded; a node one level deeper returns here instead.
				if (sm.getSelectedSubtreeRoot() != null)
				{
					TreeNodeEditPart parentEp = ep.getSemantic().getParent();
					if (parentEp != null && parentEp.getSemantic().getParent() != sm.getSelectedSubtreeRoot())
						return;
				}

				// OK, normal expansion behaviour...
				part.performRequest(new Request("expand_parents")); //$NON-NLS-1$
			}
			// Deselect a node
			else if (ep.getSelected() == EditPart.SELECTED_NONE
					&& ep.getFigure().isVisible())
			{
				TreeSelectionManager sm =
					(TreeSelectionManager)((TreeDiagramScrollingGraphicalViewer)ep.getViewer()).getSelectionManager();
				// Only the locked subtree root gets this treatment; deselecting any other visible
				// node changes nothing.
				if (sm.getSelectedSubtreeRoot() != ep)
				{
					return;
				}
				// The locked subtree root is being deselected: if its children
				// are hidden, expand it by one level
				if (!ep.getSemantic().getChildren().isEmpty())
				{
					TreeNodeEditPart child =
						ep.getSemantic().getChildren().get(0);
					if (!child.getFigure().isVisible())
					{
						part.performRequest(new Request("expand_subtree_once")); //$NON-NLS-1$
					}
				}
			}
		}
	};

	/**
	 * @see org.eclipse.gef.EditPolicy#activate()
	 */
	@Override
	public void activate()
	{
		getHost().addEditPartListener(SELECTION_LISTENER);
	}

	/**
	 * @see org.eclipse.gef.EditPolicy#deactivate()
	 */
	@Override
	public void deactivate()
	{
		getHost().removeEditPartListener(SELECTION_LISTENER);
	}

	/**
	 * Claims the five collapse and expand types; any other request is left to the base policy.
	 */
	@Override
	public boolean understandsRequest(Request request)
	{
		if (request.getType() == "collapse_subtree"
			|| request.getType() == "hard_collapse_subtree"
			|| request.getType() == "expand_subtree_once"
			|| request.getType() == "expand_entire_subtree"
			|| request.getType() == "expand_parents")
			return true;
		return super.understandsRequest(request);
	}

	@Override
	public EditPart getTargetEditPart(Request request)
	{
		// Makes the host the target of its own collapse and expand requests.
		if (understandsRequest(request))
			return getHost();
		return super.getTargetEditPart(request);
	}

	@Override
	public Command getCommand(Request request)
	{
		// Each branch runs the main command first and the terminal-column refresh second, so row
		// heights and spans are recomputed for the new set of visible nodes.
		if (request.getType() == "collapse_subtree")
			return getCollapseSubtreeCommand().chain(
					getRefreshTerminalColumnsCommand());
		else if (request.getType() == "hard_collapse_subtree")
			return getHardCollapseSubtreeCommand().chain(
					getRefreshTerminalColumnsCommand());
		else if (request.getType() == "expand_subtree_once")
			return getExpandSubtreeOnceCommand().chain(
					getRefreshTerminalColumnsCommand());
		else if (request.getType() == "expand_entire_subtree")
			return getExpandEntireSubtreeCommand().chain(
					getRefreshTerminalColumnsCommand());
		else if (request.getType() == "expand_parents")
			return getExpandParentsCommand().chain(
					getRefreshTerminalColumnsCommand());
		return super.getCommand(request);
	}

	/**
	 * Cause any terminal nodes belonging to the tree to which this host belongs
	 * to refresh themselves with respect to row heights, row spanning, etc.
	 * These may have changed depending on whether a collapse or expand has
	 * taken place.
	 */
	private Command getRefreshTerminalColumnsCommand()
	{
		// Assumes the host's parent is a TreeDocumentTreeEditPart; that part builds the refresh
		// command itself.
		return ((TreeDocumentTreeEditPart)getHost().getParent()).getCommand(
				new Request("rollback mode refresh")); //$NON-NLS-1$
	}

	/**
	 * Wraps a selection change in a transactional command so it can sit inside the composites
	 * below. It always reports OK because the selection itself only happens later.
	 */
	private static AbstractTransactionalCommand getSelectNodesCommand(
			final TransactionalEditingDomain editingDomain,
			final EditPartViewer viewer,
			final Collection<TreeNodeEditPart> nodes)
	{
		return new AbstractTransactionalCommand(
				editingDomain, Messages.cmd_CollapseTreeNodeCommand_label, Collections.emptyList()
		)
		{
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
			{
				// Select the given nodes asynchronously on the UI thread
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> DiagramUtil.selectTreeNodes(viewer, nodes, false));
				return CommandResult.newOKCommandResult();
			}
		};
	}

	/**
	 * Command collapsing the host's subtree and reselecting the host afterwards.
	 */
	protected Command getCollapseSubtreeCommand()
	{
		final TreeNodeEditPart thisEp = (TreeNodeEditPart)this.getHost();
		// No command is built when TreeEditUtil refuses to collapse the host.
		if (!TreeEditUtil.isCollapseAllowed(thisEp))
			return UnexecutableCommand.INSTANCE;
		final TransactionalEditingDomain editingDomain = thisEp.getEditingDomain();
		CompositeTransactionalCommand c = new CompositeTransactionalCommand(
				editingDomain, Messages.cmd_CollapsibleNodeEditPolicy_cmd_collapseSubtree);
		c.add(new CollapseSubtreeNodesCommand(thisEp, false));
		c.add(getSelectNodesCommand(editingDomain, thisEp.getViewer(), Collections.<TreeNodeEditPart>singleton(thisEp)));
		// With parent-transaction reuse off, the composite opens its own transaction instead of
		// joining one already running.
		c.setReuseParentTransaction(false);
		return new ICommandProxy(c);
	}

	protected Command getHardCollapseSubtreeCommand()
	{
		final TreeNodeEditPart thisEp = (TreeNodeEditPart)this.getHost();
		if (!TreeEditUtil.isCollapseAllowed(thisEp))
		{
			return UnexecutableCommand.INSTANCE;
		}
		// Children carrying subtree-bound notes don't count as collapsible
		int subtreeViewableChildCount = thisEp.getSemantic().getChildren().size();
		for (final TreeNodeEditPart tnEp : (Collection<TreeNodeEditPart>)thisEp.getSemantic().getChildren())
		{
			if (TreeEditUtil.hasSubtreeBoundNotes(tnEp))
			{
				subtreeViewableChildCount--;
			}
		}
		if (subtreeViewableChildCount == 0)
		{
			return UnexecutableCommand.INSTANCE;
		}
		final TransactionalEditingDomain editingDomain = thisEp.getEditingDomain();
		final CompositeTransactionalCommand cc = new CompositeTransactionalCommand(
				editingDomain, Messages.cmd_CollapsibleNodeEditPolicy_cmd_collapseSubtree);
		cc.setTransactionNestingEnabled(false);
		cc.add(new CollapseSubtreeNodesCommand(thisEp, true));
		cc.add(getSelectNodesCommand(editingDomain, thisEp.getViewer(), Collections.<TreeNodeEditPart>singleton(thisEp)));
		// The rulers are refreshed through the parent as a third step, after the collapse and the
		// reselection. reduce() returns the single child when the composite holds only one.
		cc.add(new CommandProxy(this.getHost().getParent().getCommand(
								new RefreshRulersRequest(thisEp))));
		return new ICommandProxy(cc.reduce());
	}

	protected Command getExpandSubtreeOnceCommand()
	{
		final TreeNodeEditPart thisEp = (TreeNodeEditPart)this.getHost();
		// Expands a single level with no reselection; this is the request the listener issues when
		// the locked root is deselected.
		return new ICommandProxy(new ExpandTreeNodeCommand(thisEp, false));
	}

	protected Command getExpandEntireSubtreeCommand()
	{
		final TreeNodeEditPart thisEp = (TreeNodeEditPart)this.getHost();
		// A hard-collapsed host cannot be fully expanded this way.
		if (TreeEditUtil.isHardCollapsed(thisEp))
		{
			return UnexecutableCommand.INSTANCE;
		}
		final TransactionalEditingDomain editingDomain = thisEp.getEditingDomain();
		final CompositeTransactionalCommand cc = new CompositeTransactionalCommand(
				editingDomain, Messages.cmd_CollapsibleNodeEditPolicy_cmd_expandEntireSubtree);
		cc.setTransactionNestingEnabled(true);
		cc.add(new ExpandTreeNodeCommand(thisEp, true));
		cc.add(getSelectNodesCommand(editingDomain, thisEp.getViewer(), Collections.<TreeNodeEditPart>singleton(thisEp)));
		return new ICommandProxy(cc.reduce());
	}

	protected Command getExpandParentsCommand()
	{
		final TreeNodeEditPart thisEp = (TreeNodeEditPart)this.getHost();
		final TransactionalEditingDomain editingDomain = thisEp.getEditingDomain();
		// begin ancestor traversal from here and work upwards
		TreeNodeEditPart curr = thisEp;
		List<ExpandTreeNodeCommand> expandCmds = new ArrayList<>();
		// Climbs while the current node has a notation node that is hidden, recording an expand
		// for each parent it reaches. Example: N is hidden, its parent P is hidden and grandparent
		// G is visible; the loop adds expand(P), then expand(G), and stops at G.
		while (curr.getNotationNode() != null && !curr.getNotationNode().isVisible())
		{
			curr = TreeEditUtil.getParent(curr);
			expandCmds.add(new ExpandTreeNodeCommand(curr, false));
		}
		// expand from the topmost ancestor downwards
		Collections.reverse(expandCmds);
		CompositeTransactionalCommand cc = new CompositeTransactionalCommand(
				editingDomain, Messages.cmd_CollapsibleNodeEditPolicy_cmd_expandParents);
		cc.setTransactionNestingEnabled(true);
		for (ExpandTreeNodeCommand etcd : expandCmds)
		{
			cc.add(etcd);
		}
		return new ICommandProxy(cc.reduce());
	}
}
