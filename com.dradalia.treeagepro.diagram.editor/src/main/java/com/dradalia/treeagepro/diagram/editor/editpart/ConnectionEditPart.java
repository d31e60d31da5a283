/*
 * Draws a diagram arc as a polyline routed through absolute bendpoints taken from the
 * ConnectionView. The part exposes one child, an ArcComment, whose text is the connection's name.
 * The comment's position is the arc's midpoint plus an offset stored in the model. While active,
 * an adapter on both the view and its underlying connection re-applies the bendpoints on each
 * change. Commands are refused, and activation is skipped, when the diagram's container part is
 * not editable.
 */
package com.dradalia.treeagepro.diagram.editor.editpart;

import com.dradalia.treeagepro.diagram.editor.command.StraightenArcCommand;
import com.dradalia.treeagepro.diagram.editor.fugure.ConnectionFigure;
import com.dradalia.treeagepro.diagram.editor.policy.ArcBendpointEditPolicy;
import com.dradalia.treeagepro.diagram.editor.policy.DiagramConnectionEditPolicy;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.SimpleRootEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

public class ConnectionEditPart extends AbstractConnectionEditPart {
	
	/**
	 * Model for the comment child part; it reads the text and offset through the enclosing part's
	 * model and figure rather than storing them.
	 */
	public class ArcComment {
		private boolean isVisible = true;
		
		Point location = new Point();
		public ArcComment() {}

		public boolean isVisible() {
			return isVisible;
		}

		public void setVisible(boolean isVisible) {
			this.isVisible = isVisible;
		}

		public String getComment() {
			return getModel().getConnection().getName();
		}
		
		/**
		 * For example, an arc midpoint of (100,40) with a stored offset of (10,-20) places the
		 * comment at (110,20).
		 */
		public Point getLocation() {
			return getConnectionFigure().getPoints().getMidpoint().getTranslated(getModel().getCommentLocation());
		}
		
		/**
		 * Adds the drag delta to the stored offset, so the comment keeps its offset from the
		 * midpoint when the arc is moved.
		 */
		public void moveLocation(Point delta) {
			getModel().setCommentLocation(getModel().getCommentLocation().getTranslated(delta));
		}
	}
	

	private class ArcAdapter implements Adapter {
		@Override public void notifyChanged(Notification notification) {
			adaptNotification(notification);
		}

		@Override public Notifier getTarget() {
			return getModel();
		}

		@Override public void setTarget(Notifier newTarget) {
		}

		@Override public boolean isAdapterForType(Object type) {
			return type.equals(ConnectionView.class);
		}
	}

	private ArcAdapter adapter;
	/**
	 * Created once and reused, so each refresh of the children finds the same model object and
	 * keeps its existing child part.
	 */
	protected ArcComment comment;
	
	@Override
	protected IFigure createFigure() {
		final PolylineConnection connection = new ConnectionFigure();
		// The bendpoint router follows the routing constraint set in refreshVisuals.
		connection.setConnectionRouter(new BendpointConnectionRouter());
		return connection;
	}

	@Override
	protected void createEditPolicies() {
		// Subclasses can substitute the endpoint policy by overriding getConnectionEndpointPolicy.
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, getConnectionEndpointPolicy()); 
		installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new ArcBendpointEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new DiagramConnectionEditPolicy());
	}

	@Override
	public ConnectionView getModel() {
		return (ConnectionView) super.getModel();
	}

	protected ConnectionEndpointEditPolicy getConnectionEndpointPolicy() {
		return new ConnectionEndpointEditPolicy();
	}
	
	@Override
	protected List<Object> getModelChildren() {
		List<Object> list = new ArrayList<Object>();
		if (this.comment == null) {
			comment = new ArcComment();
		}
		list.add(comment);
		return list;
	}
	
	@Override
	protected void refreshVisuals() {
		final Connection figure = getConnectionFigure();
		// update the bendpoints
		final List<Point> model = getModel().getBendpoints();
		final List<AbsoluteBendpoint> constraint = new ArrayList<AbsoluteBendpoint>();
		for (final Point p : model) {
			constraint.add(new AbsoluteBendpoint(p));
		}
		figure.setRoutingConstraint(constraint);
	}
	
	public boolean isEditable() {
		// The parent is the root part, whose contents are cast to the diagram's
		// BaseContainerEditPart to read its flag.
		return ((BaseContainerEditPart)((SimpleRootEditPart) getParent()).getContents()).isEditable();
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
		// When not editable, this returns before super.activate, so the part stays inactive and
		// registers no adapters.
		if (!isEditable()) {
			return;
		}
		if (!isActive()) {
			if (this.adapter == null) {
				this.adapter = new ArcAdapter();
			}
			getModel().eAdapters().add(this.adapter);
			// Also listening to the underlying connection means a rename of the arc reaches this
			// part.
			getModel().getConnection().eAdapters().add(this.adapter);
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		if (isActive()) {
			getModel().eAdapters().remove(this.adapter);
			getModel().getConnection().eAdapters().remove(this.adapter);
		}
		super.deactivate();
	}
	
	protected void adaptNotification(Notification not) {
		// Only the bendpoint routing is re-applied here.
		refreshVisuals();
	}
	
	public Command getStraightenArcCommand() {
		// Each call builds a new command for this arc's model; executing it is left to the caller.
		return new StraightenArcCommand(getModel());
	}
}
