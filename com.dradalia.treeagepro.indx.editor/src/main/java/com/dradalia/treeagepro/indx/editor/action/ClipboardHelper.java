package com.dradalia.treeagepro.indx.editor.action;

import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.InfluenceNode;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * Builds detached copies of influence node views for clipboard use.
 */
public class ClipboardHelper {

	/**
	 * Deep copies a node and all of the fields associated with it
	 * 
	 * @param node
	 *            the node to be copied
	 * 
	 * @return the copied node
	 */
	public static NodeView copyNode(NodeView node) {
		InfluenceNode oldNode = (InfluenceNode) node.getNode();
		NodeView newNode = ViewFactory.eINSTANCE.createNodeView();
		InfluenceNode newBaseNode = IndxFactory.eINSTANCE.createInfluenceNode();
		// Constraints are copied so moving the copy never moves the original.
		newNode.setConstraints(node.getConstraints().getCopy());
		newBaseNode.setName(oldNode.getName());
		newBaseNode.setType(oldNode.getType());
		// Node name, type, constraints and branch names carry over; each branch is a new object,
		// and connections are not copied.
		for (Branch branch : oldNode.getBranches()) {
			Branch newBranch = IndxFactory.eINSTANCE.createBranch();
			newBranch.setName(branch.getName());
			newBaseNode.getBranches().add(newBranch);
		}
		newNode.setNode(newBaseNode);
		return newNode;
	}

	/**
	 * Returns a command which when executed adds a copy of a node into a
	 * specific location.
	 * 
	 * @param node
	 *            the Node to be copied
	 * @param parent
	 *            the parent into which the node should be pasted
	 * @param location
	 *            the location in the parent where the node should be pasted
	 * @return the command which will copy and paste node
	 */
	public static Command getInsertCopyCommand(final NodeView node, final ContainerView parent, final Point location) {
		return new Command() {
			NodeView copyNode;

			@Override
			public void execute() {
				// A fresh copy is made on every execute, so pasting the same clipboard twice gives
				// two separate nodes.
				copyNode = ClipboardHelper.copyNode(node);
				parent.getNodes().add(copyNode);
				// The copied constraints are kept, but their location is replaced by the paste
				// point.
				copyNode.getConstraints().setLocation(location);
				// The model node is added to the parent's container as well as the view list, and
				// undo removes it from both.
				parent.getContainer().getNodes().add(copyNode.getNode());
			}

			@Override
			public void undo() {
				parent.getNodes().remove(copyNode);
				parent.getContainer().getNodes().remove(copyNode.getNode());
			}
		};
	}

}
