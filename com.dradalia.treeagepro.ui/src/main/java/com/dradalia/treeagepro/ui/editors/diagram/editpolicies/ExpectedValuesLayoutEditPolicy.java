/*
 * Serves as the GMF XY layout policy of the expected values container. It reacts to draw2d layout
 * passes and maps constraints into coordinates relative to each expected value. While active it is
 * registered as a layout listener on the host figure; each layout pass invalidates the host figure
 * and lets the normal layout proceed. Move and resize constraints are shifted by the expected
 * value's location. Creation constraints are mapped into the host's relative coordinates before a
 * bounds command is built for each new view.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeExpectedValuesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.SetBoundsCommand;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramUIMessages;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;

/**
 * XY layout edit policy for the expected values container. It invalidates the
 * host figure whenever it is laid out and positions constraints relative to
 * the expected value location.
 */
public class ExpectedValuesLayoutEditPolicy
	extends XYLayoutEditPolicy
	implements LayoutListener
{
	@Override
	public void activate()
	{
		super.activate();
		getHostFigure().addLayoutListener(this);
	}

	@Override
	public void deactivate()
	{
		// Removal undoes activate in reverse order, so the listener is gone before the base policy
		// deactivates.
		getHostFigure().removeLayoutListener(this);
		super.deactivate();
	}

	/**
	 * The other layout-listener callbacks need no action.
	 */
	public void invalidate(IFigure container)
	{
	}

	public boolean layout(IFigure container)
	{
		// Invalidating the host on every pass marks it for the next layout. Returning false tells
		// draw2d the listener did not lay the figure out itself, so the layout manager still runs.
		getHostFigure().invalidate();
		return false;
	}

	public void postLayout(IFigure container)
	{
	}

	public void remove(IFigure child)
	{
	}

	public void setConstraint(IFigure child, Object constraint)
	{
	}

	/**
	 * Adjust resizing feedback for the expected value so it appears
	 * correct in reference to the actual expected value figure.
	 */
	@Override
	protected Command createChangeConstraintCommand(EditPart child, Object constraint)
	{
		// Subtracts the expected value's location from the requested rectangle. Example: a
		// constraint at (150, 80) with the value at (100, 50) becomes (50, 30) before the base
		// policy builds the command.
		Point absLoc = TreeEditUtil.getExpectedValueLocation((ExpectedValueEditPart)child);
		return super.createChangeConstraintCommand(child,
				((Rectangle)constraint).getTranslated(-absLoc.x, -absLoc.y));
	}

	protected Command getCreateCommand(CreateRequest request) {
		CreateViewRequest viewRequest = (CreateViewRequest) request;
		TransactionalEditingDomain editingDomain = ((TreeExpectedValuesEditPart)getHost()).getEditingDomain();
		CompositeTransactionalCommand command = new CompositeTransactionalCommand(
				editingDomain, DiagramUIMessages.AddCommand_Label);

		List viewDescriptors = viewRequest.getViewDescriptors();

		// Obtain whatever constraint (position) was supplied for the new
		// shape(s)
		Rectangle constraint = ((Rectangle)getConstraintFor(request));

		// Maps the origin through the host's translateToRelative and shifts the constraint by the
		// negation of the result.
		Point relativeTranslate = new Point();
		getHostFigure().translateToRelative(relativeTranslate);
		constraint.translate(relativeTranslate.getNegated());
		// One SetBoundsCommand per descriptor, each using bounds that getBoundsOffest derives from
		// the shared constraint.
		for (Iterator iter = viewDescriptors.iterator(); iter.hasNext();) {
			CreateViewRequest.ViewDescriptor descriptor = (CreateViewRequest.ViewDescriptor) iter
					.next();
			command
					.compose(new SetBoundsCommand(
							editingDomain,
							DiagramUIMessages.SetLocationCommand_Label_Resize,
							descriptor, getBoundsOffest(viewRequest, constraint, descriptor)));
		}

		// With no descriptors the composite stays empty and null is returned; otherwise the
		// reduced composite is chained with any guide attachment commands.
		return command.isEmpty() ? null : chainGuideAttachmentCommands(
				viewRequest, new ICommandProxy(command.reduce()));
	}
}
