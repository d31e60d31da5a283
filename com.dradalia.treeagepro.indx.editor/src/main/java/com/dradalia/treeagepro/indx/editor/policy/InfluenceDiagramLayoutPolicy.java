/*
 * Extends the diagram layout policy so that creating a deterministic node also names it and gives
 * it a variable. The extra steps are chained after the superclass create command, so they run in
 * that order as one command. The default name is computed from the container when the command is
 * built.
 */
package com.dradalia.treeagepro.indx.editor.policy;

import com.dradalia.treeagepro.diagram.editor.policy.DiagramLayoutPolicy;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.editor.InfluenceModelUtil;
import com.dradalia.treeagepro.indx.editor.command.EditVariableCommand;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

public class InfluenceDiagramLayoutPolicy extends DiagramLayoutPolicy {

	@Override
    protected Command getCreateCommand(final CreateRequest req) {
		// The superclass command places the new node. The commands chained below only add to it.
		Command cmd = super.getCreateCommand(req);

		final Object node = req.getNewObject();
		if (node instanceof NodeView) {
			// Assumes every new node view wraps an InfluenceNode. Other node types pass through
			// with just the base create command.
			final InfluenceNode n = (InfluenceNode) ((NodeView) node).getNode();
			// check if we create a Deterministic node
			if (n.getType() == InfluenceNodeType.DETERMINISTIC) {
				final Container cont = (Container) ((ContainerView) getHost().getModel()).getContainer();
				// The name is chosen from the container when the request is turned into a command,
				// not when the command executes.
				final String name = InfluenceModelUtil.INSTANCE.getDefaultVariableName(cont);
	
				// name the new node and give it a variable with a default value
				cmd = cmd.chain(new ChangeNodeNameCommand(n, name));
				// The new variable gets the node's name, 0 as both low and high bound, and the
				// value text "0".
				cmd = cmd.chain(new EditVariableCommand(n, 0, 0, name, "0")); //$NON-NLS-1$
			}
		}
		return cmd;
	}
	
	/**
	 * Change the node's name.
	 */
	private static final class ChangeNodeNameCommand extends Command {

		private final InfluenceNode node;
		private final String name;

		private ChangeNodeNameCommand(final InfluenceNode node, final String name) {
			this.node = node;
			this.name = name;
		}

		/**
		 * Sets the new name on the model node directly.
		 */
		public void execute() {
			node.setName(name);
		}
	}
}
