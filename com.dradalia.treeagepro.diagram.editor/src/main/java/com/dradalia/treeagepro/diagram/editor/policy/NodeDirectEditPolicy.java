package com.dradalia.treeagepro.diagram.editor.policy;

import com.dradalia.treeagepro.diagram.editor.command.ChangeNodeNameCommand;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

/**
 * Direct edit of a node's name: the edited text renames the node.
 */
public class NodeDirectEditPolicy extends DirectEditPolicy {

	@Override
	protected Command getDirectEditCommand(DirectEditRequest request) {
		return new ChangeNodeNameCommand((NodeView) getHost().getModel(), request.getCellEditor());
	}

	/**
	 * The figure keeps showing the stored name until the command runs.
	 */
	@Override
	protected void showCurrentEditValue(DirectEditRequest request) {
	}
}
