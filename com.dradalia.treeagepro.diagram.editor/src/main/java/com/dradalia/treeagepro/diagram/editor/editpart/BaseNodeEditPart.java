/*
 * Base part for a diagram node: draws the node's name centred in a NodeFigure and supports direct
 * editing of the label. While active, it listens to both the NodeView and its underlying node. Any
 * change redraws the figure and recomputes the node's arcs. Those arcs are found by scanning the
 * parent container's connection list. Commands and requests are refused when the parent container
 * part is not editable.
 */
package com.dradalia.treeagepro.diagram.editor.editpart;

import com.dradalia.treeagepro.diagram.editor.WrapTextEditorUtil;
import com.dradalia.treeagepro.diagram.editor.fugure.NodeFigure;
import com.dradalia.treeagepro.diagram.editor.policy.NodeComponentEditPolicy;
import com.dradalia.treeagepro.diagram.editor.policy.NodeDirectEditPolicy;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public abstract class BaseNodeEditPart extends AbstractGraphicalEditPart {

	public class BaseNodeAdapter implements Adapter {
		@Override public void notifyChanged(Notification notification) {
			adaptNotification(notification);
		}

		@Override public Notifier getTarget() {
			return getModel();
		}

		@Override public void setTarget(Notifier newTarget) {
		}

		@Override public boolean isAdapterForType(Object type) {
			return type.equals(NodeView.class);
		}
	}

	/**
	 * Created on first activation and kept, so deactivate removes the same instance it added.
	 */
	private BaseNodeAdapter adapter;

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new NodeComponentEditPolicy());
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new NodeDirectEditPolicy());
	}

	@Override
	public NodeView getModel() {
		return (NodeView) super.getModel();
	}

	@Override
	protected void refreshVisuals() {
		final NodeView model = getModel();
		final NodeFigure figure = (NodeFigure) getFigure();

		figure.setName(model.getNode().getName());

		// specify the node's label size and location
		final IFigure label = figure.getLabel();
		// Works on a copy, so the model's stored constraints are never changed, only the figure.
		// The label is first laid out 15 pixels inside the stored bounds, then validated before
		// its text bounds are read.
		final Rectangle bounds = model.getConstraints().getCopy();
		label.setBounds(bounds.getCopy().shrink(15, 15));
		label.validate();

		// get the label's text bounds
		final Rectangle textBounds = figure.getLabel().getTextBounds();
		// The box only grows, keeping at least 15 pixels around the text. For example, stored
		// bounds of 100x50 with text 90x14 give 120x50, and the label is placed at
		// x=(120-90)/2=15, y=(50-14)/2=18, relative to the figure.
		bounds.width = Math.max(bounds.width, textBounds.width + 30);
		bounds.height = Math.max(bounds.height, textBounds.height + 30);

		// text central
		final int x = (bounds.width - textBounds.width) / 2;
		final int y = (bounds.height - textBounds.height) / 2;
		figure.setConstraint(label, new Rectangle(x, y, textBounds.width, textBounds.height));

		figure.setBounds(bounds);
	}

	public boolean isEditable() {
		return ((BaseContainerEditPart)getParent()).isEditable();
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
		if (!isActive()) {
			if (this.adapter == null) {
				this.adapter = new BaseNodeAdapter();
			}
			// Listening to the underlying node as well means a rename triggers a refresh of the
			// displayed name.
			getModel().eAdapters().add(this.adapter);
			getModel().getNode().eAdapters().add(this.adapter);
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		if (isActive()) {
			getModel().eAdapters().remove(this.adapter);
			getModel().getNode().eAdapters().remove(this.adapter);
		}
		super.deactivate();
	}
	
	@Override
	public void performRequest(Request req) {
		// While read-only, every request is ignored; otherwise only direct-edit requests are
		// handled.
		if (!isEditable()) {
			return;
		}
		if (req.getType() == RequestConstants.REQ_DIRECT_EDIT) {
			performDirectEditing();
		}
	}

	protected void performDirectEditing() {
		WrapTextEditorUtil.showDirectEditor(this, ((NodeFigure) getFigure()).getLabel());
	}

	/**
	 * Every notification, whatever its feature, redraws the node and re-syncs both connection
	 * lists.
	 */
	protected void adaptNotification(Notification not) {
		refreshVisuals();
		refreshSourceConnections();
		refreshTargetConnections();
	}

	protected List<ConnectionView> getModelSourceConnections() {
		final List<ConnectionView> connList = new ArrayList<>();

		final ContainerView container = (ContainerView) getParent().getModel();
		// Scans all of the container's connections and matches by identity against this node's
		// view; an empty container list yields no arcs.
		for (ConnectionView object : container.getConnections()) {
			if (object.getSource() == getModel()) {
				connList.add(object);
			}
		}

		return connList;
	}

	protected List<ConnectionView> getModelTargetConnections() {
		final List<ConnectionView> connList = new ArrayList<>();

		final ContainerView container = (ContainerView) getParent().getModel();
		for (ConnectionView object : container.getConnections()) {
			// Same scan as above, keeping connections whose target is this node's view.
			if (object.getTarget() == getModel()) {
				connList.add(object);
			}
		}
		return connList;
	}

}
