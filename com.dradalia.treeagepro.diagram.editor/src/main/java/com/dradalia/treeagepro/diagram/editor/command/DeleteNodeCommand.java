/*
 * Removes a node view and its model node from a container, along with every connection in the
 * container that starts or ends at that node. Undo restores the node and those connections in both
 * the view lists and the model lists.
 */
package com.dradalia.treeagepro.diagram.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;

public class DeleteNodeCommand extends Command {

	private final NodeView node;
	private List<ConnectionView> deletedArcs;
	private final ContainerView container;

	public DeleteNodeCommand(final NodeView node, final ContainerView container) {
		super("Delete Node");
		this.node = node;
		this.container = container;
	}

	@Override
	public void execute() {
		container.getNodes().remove(node);
		container.getContainer().getNodes().remove(node.getNode());

		// A fresh list is made on each execute, so a redo records only the arcs removed that time.
		deletedArcs = new ArrayList<>();
		for (final Iterator iter = container.getConnections().iterator(); iter.hasNext();) {
			final ConnectionView connection = (ConnectionView) iter.next();
			// Matching uses identity, so only this exact node view instance counts.
			if (connection.getSource() == node || connection.getTarget() == node) {
				deletedArcs.add(connection);
				// Removing through the iterator lets the scan delete from the list it is walking.
				iter.remove();
				container.getContainer().getConnections().remove(connection.getConnection());
			}
		}
	}

	@Override
	public void undo() {
		container.getNodes().add(node);
		container.getContainer().getNodes().add(node.getNode());
		// Restored arcs are appended, so their positions in the lists may differ from before.
		for (final ConnectionView arc : deletedArcs) {
			container.getConnections().add(arc);
			container.getContainer().getConnections().add(arc.getConnection());
		}
	}
}
