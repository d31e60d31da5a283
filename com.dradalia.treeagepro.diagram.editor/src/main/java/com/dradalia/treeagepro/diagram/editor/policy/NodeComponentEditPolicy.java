/*
 * Turns a delete request on a node into a DeleteNodeCommand built from the node's model and its
 * parent container's model. The host must be a BaseNodeEditPart and its parent a
 * BaseContainerEditPart, or the casts throw ClassCastException.
 */
package com.dradalia.treeagepro.diagram.editor.policy;

import com.dradalia.treeagepro.diagram.editor.command.DeleteNodeCommand;
import com.dradalia.treeagepro.diagram.editor.editpart.BaseContainerEditPart;
import com.dradalia.treeagepro.diagram.editor.editpart.BaseNodeEditPart;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class NodeComponentEditPolicy extends ComponentEditPolicy
{
	@Override
	protected Command createDeleteCommand(GroupRequest request)
	{
		BaseNodeEditPart nodeEP = (BaseNodeEditPart)getHost();
		BaseContainerEditPart dep = (BaseContainerEditPart)nodeEP.getParent();
		return new DeleteNodeCommand(nodeEP.getModel(), dep.getModel());
	}
}
