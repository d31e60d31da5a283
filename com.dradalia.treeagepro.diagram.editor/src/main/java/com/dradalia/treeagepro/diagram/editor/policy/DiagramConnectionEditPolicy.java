/*
 * Builds the delete command for a connection from its ConnectionView and the ContainerView of the
 * diagram contents. The connection edit part's parent is cast to a RootEditPart, and that root's
 * contents edit part supplies the container model.
 */
package com.dradalia.treeagepro.diagram.editor.policy;

import com.dradalia.treeagepro.diagram.editor.command.DeleteArcCommand;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;

import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class DiagramConnectionEditPolicy extends ConnectionEditPolicy
{
	@Override
	protected Command getDeleteCommand(GroupRequest request)
	{
		return new DeleteArcCommand((ConnectionView)getHost().getModel(), (ContainerView)((RootEditPart)getHost().getParent()).getContents().getModel());
	}
}
