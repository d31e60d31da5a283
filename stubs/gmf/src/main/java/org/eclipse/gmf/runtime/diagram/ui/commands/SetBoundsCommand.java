// Stand-in for GMF's SetBoundsCommand: sets the location (and size) of the node view an adapter stands for
package org.eclipse.gmf.runtime.diagram.ui.commands;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.Location;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.Size;
import org.eclipse.gmf.runtime.notation.View;

public class SetBoundsCommand extends AbstractTransactionalCommand {
	private final IAdaptable adapter;
	private final Point location;
	private final Rectangle bounds;

	public SetBoundsCommand(TransactionalEditingDomain domain, String label, IAdaptable adapter, Rectangle bounds) {
		super(domain, label, (List) null);
		this.adapter = adapter;
		this.bounds = bounds == null ? null : bounds.getCopy();
		this.location = null;
	}

	public SetBoundsCommand(TransactionalEditingDomain domain, String label, IAdaptable adapter, Point location) {
		super(domain, label, (List) null);
		this.adapter = adapter;
		this.location = location == null ? null : location.getCopy();
		this.bounds = null;
	}

	@Override
	public boolean canExecute() {
		return adapter != null && (location != null || bounds != null) && super.canExecute();
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		View view = adapter.getAdapter(View.class);
		if (!(view instanceof Node)) {
			return CommandResult.newErrorCommandResult("no node view to place");
		}
		Node node = (Node) view;
		LayoutConstraint constraint = node.getLayoutConstraint();
		if (!(constraint instanceof Location)) {
			Bounds created = NotationFactory.eINSTANCE.createBounds();
			if (constraint instanceof Size) {
				created.setWidth(((Size) constraint).getWidth());
				created.setHeight(((Size) constraint).getHeight());
			}
			node.setLayoutConstraint(created);
			constraint = created;
		}
		Point p = bounds != null ? bounds.getLocation() : location;
		((Location) constraint).setX(p.x);
		((Location) constraint).setY(p.y);
		if (bounds != null && constraint instanceof Size) {
			((Size) constraint).setWidth(bounds.width);
			((Size) constraint).setHeight(bounds.height);
		}
		return CommandResult.newOKCommandResult();
	}
}
