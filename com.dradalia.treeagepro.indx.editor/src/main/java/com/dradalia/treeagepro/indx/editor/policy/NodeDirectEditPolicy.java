/*
 * Direct-edit policy for influence nodes. It replaces the base command with one that renames the
 * host's node view from the text in the request's cell editor.
 */
package com.dradalia.treeagepro.indx.editor.policy;

import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.editor.command.ChangeNodeNameCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.DirectEditRequest;

/**
 * Modifies the name of the model.
 */
public class NodeDirectEditPolicy extends com.dradalia.treeagepro.diagram.editor.policy.NodeDirectEditPolicy {

	@Override
    protected Command getDirectEditCommand(final DirectEditRequest request) {
		return new ChangeNodeNameCommand((NodeView) getHost().getModel(), request.getCellEditor());

	}
}
