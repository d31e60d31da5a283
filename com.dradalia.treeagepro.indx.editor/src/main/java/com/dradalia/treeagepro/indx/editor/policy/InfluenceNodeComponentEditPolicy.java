/*
 * Deletes an influence node and, in the same step, the variable tied to it. The node deletion runs
 * first and the variable deletion is chained after it. The variable command records the variable's
 * list position so undo can put it back in place.
 */
package com.dradalia.treeagepro.indx.editor.policy;

import com.dradalia.treeagepro.diagram.editor.command.DeleteNodeCommand;
import com.dradalia.treeagepro.indx.editor.part.ContainerEditPart;
import com.dradalia.treeagepro.indx.editor.part.InfluenceNodeEditPart;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.Variable;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * This policy controls the deletion of nodes and associated variables.
 */
public class InfluenceNodeComponentEditPolicy extends ComponentEditPolicy {

	@Override
    protected Command createDeleteCommand(final GroupRequest deleteRequest) {
		final InfluenceNodeEditPart host = (InfluenceNodeEditPart) getHost();
		final InfluenceNode node = (InfluenceNode) host.getModel().getNode();

		// Assumes the host's parent is the container edit part; its model is the view the node is
		// removed from.
		final Command deleteNode = new DeleteNodeCommand(host.getModel(), ((ContainerEditPart) host.getParent()).getModel());
		return deleteNode.chain(new DeleteVariableCommand((Container) ((ContainerEditPart) host.getParent()).getModel()
				.getContainer(), node.getVariable()));
	}
	
	/**
	 * Delete the variable.
	 */
	private static final class DeleteVariableCommand extends Command {
		private final Variable v;
		private final Container cont;
		/**
		 * Position of the variable in the container list, recorded when the command executes; it
		 * stays -1 if the variable was not there.
		 */
		private int index;

		private DeleteVariableCommand(final Container cont, final Variable v) {
			this.v = v;
			this.cont = cont;
		}

		public void execute() {
			// The index must be read before removal. For a variable at position 2, undo reinserts
			// it at 2 and keeps the list order.
			index = cont.getVariables().indexOf(v);
			cont.getVariables().remove(v);
		}

		@Override
        public void undo() {
			// Undo adds the variable back at its former position in the container's list.
			if (index >= 0) {
				cont.getVariables().add(index, v);
			}
		}
	}
}
