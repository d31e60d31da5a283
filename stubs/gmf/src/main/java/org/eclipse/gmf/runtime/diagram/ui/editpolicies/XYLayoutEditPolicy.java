// Stand-in for GMF's XYLayoutEditPolicy: moving or resizing a shape sets its view's bounds (figures and views are both in logical units)
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.SetBoundsCommand;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;

public class XYLayoutEditPolicy extends org.eclipse.gef.editpolicies.XYLayoutEditPolicy {

	@Override
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		if (!(child instanceof IGraphicalEditPart part) || !(constraint instanceof Rectangle r)) {
			return null;
		}
		return new ICommandProxy(new SetBoundsCommand(part.getEditingDomain(), "Set bounds", new org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter(part.getNotationView()), r));
	}

	/** Where one of several new views goes: each next descriptor is moved a little further down and right. */
	protected Rectangle getBoundsOffest(CreateViewRequest request, Rectangle bounds, CreateViewRequest.ViewDescriptor descriptor) {
		int index = request.getViewDescriptors().indexOf(descriptor);
		int offset = MapModeUtil.getMapMode(getHostFigure()).DPtoLP(10) * Math.max(0, index);
		return bounds.getTranslated(offset, offset);
	}

	/** The create command, with the commands that attach the new views to guides (there are none to attach here). */
	protected Command chainGuideAttachmentCommands(Request request, Command command) {
		return command;
	}

	@Override
	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}

	@Override
	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}
}
