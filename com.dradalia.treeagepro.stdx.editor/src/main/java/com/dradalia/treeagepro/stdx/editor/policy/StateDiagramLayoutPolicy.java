/*
 * Turns creation requests on a state diagram into commands that add a state node to the host
 * container. The node is placed at the layout constraint and named from the request's extended
 * "name" entry if there is one. A request whose new object is not a NodeView yields null, so
 * nothing is created.
 */
package com.dradalia.treeagepro.stdx.editor.policy;

import com.dradalia.treeagepro.diagram.editor.policy.DiagramLayoutPolicy;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.stdx.editor.command.CreateDialogCommand;
import com.dradalia.treeagepro.stdx.editor.command.CreateStateNodeCommand;

import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

public class StateDiagramLayoutPolicy extends DiagramLayoutPolicy {

	@Override
	protected Command getCreateCommand(CreateRequest request) {
		CreateStateNodeCommand command = null;
		Object newObject = request.getNewObject();
		if (newObject instanceof NodeView) {
			// trial mode limits the number of states
			if((Boolean)LicenseManager.get(311796087, new Object[0]) && ((ContainerView)getHost().getModel()).getNodes().size() >= 4) {
				// When the license query returns true and the container already holds four or more
				// nodes, a message command is returned instead, so no fifth node is added.
				return new CreateDialogCommand("Trial mode allows no more than 4 states to be created.");
			}
			
			String newName = null;
			Map extendedData = request.getExtendedData();
			if (extendedData != null)
				newName = (String)extendedData.get("name");
			// The name stays null when the request carries no extended data or no "name" entry.
			Rectangle constraint = (Rectangle)getConstraintFor(request);
			command = new CreateStateNodeCommand((NodeView)newObject, (ContainerView)getHost().getModel(), constraint, newName);
		}
		return command;
	}

}
