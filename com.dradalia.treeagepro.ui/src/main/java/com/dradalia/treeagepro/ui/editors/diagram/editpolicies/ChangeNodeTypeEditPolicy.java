/*
 * Answers the change_node_type request forwarded from a tree node edit part with an undoable
 * command that sets the node's type and subtype. getCommand reads the target type and subtype from
 * the request's extended data and refuses the change when the type check or the parent's node
 * restrictions fail. Otherwise it wraps changeNodeType in a transactional command, so the change
 * runs only when the command is executed. At that point changeNodeType checks the license for
 * Markov targets, asks for confirmation when a node with children moves between Markov and DES,
 * and then updates the node and refreshes its Markov data.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ForwardedRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Supports changing the type of tree nodes, validating the requested type
 * before the change is made.
 */
public class ChangeNodeTypeEditPolicy extends AbstractEditPolicy {
	@Override
	public void activate() {
	}

	@Override
	public Command getCommand(Request request) {
		// Any other request type returns null, which leaves it to other policies on the host.
		if (request.getType() == "change_node_type") {
			ForwardedRequest fReq = (ForwardedRequest) request;
			EditPart child = fReq.getSender();
			if (child == null || !(child instanceof TreeNodeEditPart)) {
				return UnexecutableCommand.INSTANCE;
			}
			TreeNodeEditPart part = (TreeNodeEditPart) child;

			// The subtype may be absent; a null subtype is passed on to changeNodeType, where it
			// clears any existing subtype.
			Object pToT = fReq.getExtendedData().get("treeagepro.param.targetType");
			Object pstT = fReq.getExtendedData().get("treeagepro.param.targetSubtype");
			NodeType targetType = pToT == null ? null : (NodeType) pToT;
			NodeSubtype targetSubtype = (NodeSubtype) pstT;

			// Check that type change is allowed
			if (!part.getSemanticNode().getNodeType().equals(targetType)
					&& (targetType == null
							|| !TreeEditUtil.isTypeChangeAllowed(part, targetType))) {
				// Reached when the type actually changes and the target type is missing or
				// refused. Keeping the same type skips this check, so a change of subtype alone
				// still gets through.
				return UnexecutableCommand.INSTANCE;
			}

			// Check node restrictions relative to the parent
			if (DiagramUtil.isNodeRestrictionViolated(targetType, targetSubtype,
					part.getSemantic().getParent())) {
				return UnexecutableCommand.INSTANCE;
			}

			return createSetNodeTypeCommand(request, part, targetType, targetSubtype);
		} else {
			return null;
		}
	}

	/**
	 * The change is captured in an anonymous transactional command on the node's editing domain,
	 * so it runs only when the command stack executes it. The proxy adapts the GMF command to GEF.
	 */
	@SuppressWarnings("unchecked")
	private static Command createSetNodeTypeCommand(final Request request,
			final TreeNodeEditPart treeNode, final NodeType targetType,
			final NodeSubtype targetSubtype) {
		CompositeCommand cmd = new CompositeCommand(Messages.cmd_ChangeNodeTypePolicy_cmd);
		TransactionalEditingDomain ed = treeNode.getEditingDomain();
		cmd.add(new AbstractTransactionalCommand(ed, "Change node type", Collections.EMPTY_LIST) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
					throws ExecutionException {
				return changeNodeType(treeNode, targetType, targetSubtype);
			}
		});

		return new ICommandProxy(cmd);
	}

	/**
	 * The license check comes first, so an unlicensed Markov target throws before any dialog
	 * appears or any model change is made.
	 */
	private static CommandResult changeNodeType(TreeNodeEditPart part, NodeType targetType,
			NodeSubtype targetSubtype) throws ExecutionException {
		if (targetType.equals(NodeType.MARKOV_NODE)
				&& !(Boolean) LicenseManager.get(593197712, new Object[0])) {
			throw new ExecutionException(Messages.cmd_ChangeNodeTypeEditPolicy_healthcareModuleNotLicensed);
		}

		TreeNode node = part.getSemanticNode();

		// Example: a DES node with targetType MARKOV_NODE and targetSubtype null sets desToMarkov.
		// A Markov node with no subtype that gets DES_NODE sets markovToDes.
		boolean markovToDes = node.getNodeType() == NodeType.MARKOV_NODE
				&& node.getNodeSubtype() == null && targetSubtype == NodeSubtype.DES_NODE;
		boolean desToMarkov = node.getNodeSubtype() == NodeSubtype.DES_NODE
				&& targetType == NodeType.MARKOV_NODE && targetSubtype == null;

		if (markovToDes || desToMarkov) {
			// The warning appears only when the node has children; a leaf converts without asking.
			if (!node.getChildren().isEmpty()) {
				MessageDialog warnDlg = new MessageDialog(null,
						"Change node type to " + (markovToDes ? "DES" : "Markov"), //$NON-NLS-1$ //$NON-NLS-2$
						null,
						"Markov and DES rewards are stored differently within the model. " //$NON-NLS-1$
								+ "You may loose original rewards if you convert back and forth between Markov and DES node types. " //$NON-NLS-1$
								+ "Are you sure you want to continue with the node type change?", //$NON-NLS-1$
						MessageDialog.WARNING, new String[] { "OK", //$NON-NLS-1$
								"Cancel" }, //$NON-NLS-1$
						0);
				int response = warnDlg.open();
				// Anything other than index 0 ("OK") means Cancel or a dismissed dialog. Returning
				// here happens before any setter, so nothing is modified.
				if (response != 0) { // Cancel
					return CommandResult.newCancelledCommandResult();
				}
			}
		}

		node.setNodeType(targetType);
		// Some transitions require a bit cleanup...
		if (targetSubtype == NodeSubtype.ENTRY_NODE && node.getNodeSubtype() != NodeSubtype.ENTRY_NODE) {
			// The old subtype is still in place here, because it is set further down, so this
			// detects a move into ENTRY_NODE. Only a DEFAULT coherency becomes ALLOW; an explicit
			// setting is kept.
			if (node.getProbCoherency() == FlexType.DEFAULT) {
				node.setProbCoherency(FlexType.ALLOW);
			}
		}
		// The setter is skipped only when both the old and new subtypes are null, so a null target
		// clears an existing subtype.
		if (targetSubtype != null || node.getNodeSubtype() != null) {
			node.setNodeSubtype(targetSubtype);
		}
		// The flags tell refreshMarkovData which direction of conversion took place; every other
		// change uses the plain refresh.
		if (markovToDes || desToMarkov) {
			SemanticUtil.refreshMarkovData(node, markovToDes, desToMarkov);
		} else {
			SemanticUtil.refreshMarkovData(node);
		}

		return CommandResult.newOKCommandResult();
	}

}
