/*
 * Acts as the diagram's top-level part: a free-form layer with a 50-pixel margin whose children
 * are the container view's nodes. While active, one adapter listens both to the container view and
 * to the model returned by its getContainer(). Any change rebuilds the child parts and refreshes
 * each one. The editable flag set here is read by the node, connection and comment parts, which
 * return no command when it is false.
 */
package com.dradalia.treeagepro.diagram.editor.editpart;

import com.dradalia.treeagepro.diagram.editor.policy.DiagramLayoutPolicy;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class BaseContainerEditPart extends AbstractGraphicalEditPart {
	public class BaseContainerAdapter implements Adapter {
		/**
		 * Any notification re-syncs the child parts with the node list, then refreshes every child
		 * so existing nodes redraw too.
		 */
		@Override public void notifyChanged(Notification notification) {
			refreshChildren();
			for (Object object : BaseContainerEditPart.this.getChildren()) {
				((EditPart) object).refresh();
			}
		}

		@Override public Notifier getTarget() {
			return getModel();
		}

		/**
		 * The target is ignored; getTarget always reports the current model.
		 */
		@Override public void setTarget(Notifier newTarget) {}

		@Override public boolean isAdapterForType(Object type) {
			return type.equals(Container.class);
		}
	}
	
	private final BaseContainerAdapter adapter;
	
	/**
	 * Defaults to true; when false, getCommand here and in the node, connection and comment parts
	 * returns null.
	 */
	private boolean editable = true;

	public BaseContainerEditPart() {
		this.adapter = new BaseContainerAdapter();
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	@Override
	protected IFigure createFigure() {
		final FreeformLayer figure = new FreeformLayer();
		figure.setLayoutManager(new FreeformLayout());

		figure.setBorder(new MarginBorder(50));

		return figure;
	}

	@Override
	public ContainerView getModel() {
		return (ContainerView) super.getModel();
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new DiagramLayoutPolicy());
	}

	@Override
	protected List<Object> getModelChildren() {
		final List<Object> children = new ArrayList<>();
		// Only nodes become children; connection parts come from each node part's source and
		// target connection lists.
		children.addAll(getModel().getNodes());
		return children;
	}
	
	@Override
	public Command getCommand(Request request) {
		if (!isEditable()) {
			return null;
		}
		return super.getCommand(request);
	}

	@Override
	public void activate() {
		// The isActive guard stops the adapter from being added twice on repeated activation.
		if (!isActive()) {
			getModel().eAdapters().add(this.adapter);
			getModel().getContainer().eAdapters().add(this.adapter);
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		// The adapter is removed from both notifiers it was added to, mirroring activate.
		if (isActive()) {
			getModel().eAdapters().remove(this.adapter);
			getModel().getContainer().eAdapters().remove(this.adapter);
		}
		super.deactivate();
	}
	
	
}
