/*
 * Handles arc creation, reconnection and drag feedback for state nodes. Creating an arc takes two
 * steps: on the source node, getConnectionCreateCommand builds a CreateArcCommand and stores it on
 * the request as its start command. On the target node, getConnectionCompleteCommand takes that
 * same command back and sets its target. Reconnecting either end is a compound of deleting the arc
 * and creating it again. While the user drags, the preview line gets an arrowhead, and a loop from
 * a node to itself is bent outward around that node.
 */
package com.dradalia.treeagepro.stdx.editor.policy;

import com.dradalia.treeagepro.diagram.editor.command.DeleteArcCommand;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.editor.command.CreateArcCommand;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.FeedbackHelper;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

public class StateGraphicalNodeEditPolicy extends GraphicalNodeEditPolicy {

	@Override
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		// This cast depends on getConnectionCreateCommand having stored its command on this
		// request. The start point is overwritten with the completing location.
		CreateArcCommand cmd = (CreateArcCommand)request.getStartCommand();
		cmd.setTarget((NodeView)getHost().getModel());
		cmd.setStart(request.getLocation());
		return cmd;
	}

	@Override
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		// The arc is owned by the container that holds the host node, not by the node itself.
		CreateArcCommand cmd = new CreateArcCommand((ConnectionView)request.getNewObject(), (ContainerView)getHost().getParent().getModel());
		cmd.setSource((NodeView)getHost().getModel());
		cmd.setStart(request.getLocation());
		request.setStartCommand(cmd);
		return cmd;
	}

	@Override
	protected Connection createDummyConnection(Request req) {
		Connection conn = super.createDummyConnection(req);
		if (conn instanceof PolylineConnection) {
			PolygonDecoration decoration = new PolygonDecoration();
			decoration.setTemplate(PolygonDecoration.TRIANGLE_TIP);
		    ((PolylineConnection) conn).setTargetDecoration(decoration);		    
		}
		return conn;
	}

	@Override
	protected ConnectionRouter getDummyConnectionRouter(CreateConnectionRequest request) {
		super.getDummyConnectionRouter(request);
		return new BendpointConnectionRouter() {		
			public void route(Connection conn) {
				IFigure nodeFigure = conn.getSourceAnchor().getOwner();
				if (nodeFigure == null) {
					super.route(conn);
				} else {
					if (conn.getTargetAnchor().getOwner() == nodeFigure) { // if connection target and source are the same
						List constraint = new ArrayList();
						Point requestLocation = request.getLocation();
						// If the pointer sits exactly on the source anchor's reference point, it
						// is moved 3 pixels right and down so that the loop direction comes from a
						// nonzero offset.
						if (requestLocation.equals(conn.getSourceAnchor().getReferencePoint()))
							requestLocation = requestLocation.translate(3, 3);
						Rectangle bounds = Rectangle.SINGLETON;
						bounds.setBounds(nodeFigure.getBounds().getCopy());
						// The width and height are read from the figure's local bounds before the
						// shift and the absolute translation below.
						int w = bounds.width;
						int h = bounds.height;
						bounds.translate(-1, -1);
						bounds.resize(1, 1);
						nodeFigure.translateToAbsolute(bounds);
						Point c = nodeFigure.getBounds().getCenter().getCopy();
						// The angle in radians from the node's absolute center to the pointer sets
						// the side on which the loop bulges.
						double angle = Math.atan2(requestLocation.y - bounds.getCenter().y, requestLocation.x - bounds.getCenter().x);
						
						// Three bendpoints fan out at angle−0.3, angle and angle+0.3 around the
						// center. The outer two sit at half size plus 30, the middle one at 0.7
						// size plus 30. For w=100, h=60, angle=0 this gives (76,−17), (100,0) and
						// (76,17) from c. Each point is mapped to absolute and then to connection
						// coordinates.
						AbsoluteBendpoint bp = new AbsoluteBendpoint(c.getTranslated(
								(int) (Math.cos(angle - 0.3) * (w * 0.5 + 30)), (int) (Math.sin(angle - 0.3) * (h * 0.5 + 30))));
						nodeFigure.translateToAbsolute(bp);
						conn.translateToRelative(bp);
						constraint.add(bp);
						
						bp = new AbsoluteBendpoint(c.getTranslated(
								(int) (Math.cos(angle) * (w * 0.7 + 30)), (int) (Math.sin(angle) * (h * 0.7 + 30))));
						nodeFigure.translateToAbsolute(bp);
						conn.translateToRelative(bp);
						constraint.add(bp);
						
						bp = new AbsoluteBendpoint(c.getTranslated(
								(int) (Math.cos(angle + 0.3) * (w * 0.5 + 30)), (int) (Math.sin(angle + 0.3) * (h * 0.5 + 30))));
						nodeFigure.translateToAbsolute(bp);
						conn.translateToRelative(bp);
						constraint.add(bp);
						
						setConstraint(conn, constraint);
						super.route(conn);
					} else {
						// Clearing the constraint makes an arc between two different nodes draw as
						// a straight line.
						setConstraint(conn, null);
						super.route(conn);
					}
				}
			}
		};
	}

	@Override
	protected FeedbackHelper getFeedbackHelper(CreateConnectionRequest request) {
		FeedbackHelper helper = super.getFeedbackHelper(request); 
		// Moves the preview so it runs from the source anchor to the current pointer location.
		helper.update(getSourceConnectionAnchor(request), request.getLocation());
		return helper;
	}

	@Override
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		// Deleting first and then re-creating the same ConnectionView keeps its source and
		// attaches the new target. Both steps are grouped, so undo reverses them as one action.
		CompoundCommand compoundCmd = new CompoundCommand("Reconnect Target");
		ConnectionView conn = (ConnectionView)request.getConnectionEditPart().getModel();

		DeleteArcCommand cmd = new DeleteArcCommand(conn, (ContainerView)getHost().getParent().getModel());
		compoundCmd.add(cmd);

		CreateArcCommand cmd2 = new CreateArcCommand(conn, (ContainerView)getHost().getParent().getModel());
		cmd2.setSource(conn.getSource());
		cmd2.setTarget((NodeView)request.getTarget().getModel());
		compoundCmd.add(cmd2);
		return compoundCmd;
	}

	@Override
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		CompoundCommand compoundCmd = new CompoundCommand("Reconnect Source");
		ConnectionView conn = (ConnectionView)request.getConnectionEditPart().getModel();

		DeleteArcCommand cmd = new DeleteArcCommand(conn, (ContainerView)getHost().getParent().getModel());
		compoundCmd.add(cmd);

		CreateArcCommand cmd2 = new CreateArcCommand(conn, (ContainerView)getHost().getParent().getModel());
		// Here the request's target is the node the arc's source end was dropped on, so it becomes
		// the new source. The old target is kept.
		cmd2.setSource((NodeView)request.getTarget().getModel());
		cmd2.setTarget(conn.getTarget());
		compoundCmd.add(cmd2);
		return compoundCmd;
	}

}
