/*
 * Deletes a state node from its container, with all behaviour taken unchanged from
 * DeleteNodeCommand given the node and container views.
 */
package com.dradalia.treeagepro.stdx.editor.command;

import com.dradalia.treeagepro.diagram.editor.command.DeleteNodeCommand;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

public class DeleteStateNodeCommand extends DeleteNodeCommand {

	public DeleteStateNodeCommand(NodeView node, ContainerView container) {
		super(node, container);
	}
}
