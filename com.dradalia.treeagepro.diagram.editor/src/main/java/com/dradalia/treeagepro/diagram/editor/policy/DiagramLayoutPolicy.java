package com.dradalia.treeagepro.diagram.editor.policy;

import com.dradalia.treeagepro.diagram.editor.command.ChangeNodeConstraintsCommand;
import com.dradalia.treeagepro.diagram.editor.command.CreateNodeCommand;
import com.dradalia.treeagepro.diagram.editor.command.MoveArcBendpointCommand;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import java.util.Iterator;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

public class DiagramLayoutPolicy extends XYLayoutEditPolicy
{
	/**
	 * Returns null for anything that is not a NodeView, which GEF treats as a non-executable
	 * create.
	 */
	@Override
	protected Command getCreateCommand(CreateRequest request)
	{
		CreateNodeCommand command = null;
		Object object = request.getNewObject();
		// create command to add node at specified location
		if (object instanceof NodeView)
		{
			// get location in draw2d coordinate system
			Rectangle r = (Rectangle)getConstraintFor(request);

			// get container editpart's view model
			ContainerView parent = (ContainerView)getHost().getModel();

			// create command
			command = new CreateNodeCommand((NodeView)object, parent, r);
		}
		// not recognized so return null
		return command;
	}

	/**
	 * Chains a bendpoint move for every arc touching the node onto the bounds change, so they
	 * execute and undo as one command.
	 */
	@Override
	protected Command createChangeConstraintCommand(EditPart child, Object constraint)
	{
		final Rectangle bounds = (Rectangle)constraint;
		final NodeView nodeView = (NodeView)child.getModel();

		//compose the command and nest the ChangeNodeConstraintsCommand
		//to migrate nested connection's bendpoints only
		Command command = new ChangeNodeConstraintsCommand(nodeView, bounds);

		//////////////////////////////////////////////////////////////////////////////////
		//migrate all Arcs that are bound to this nodeView
		ContainerView dv = (ContainerView)child.getParent().getModel();
		for(Iterator iter = dv.getConnections().iterator(); iter.hasNext();)
		{
			ConnectionView connView = (ConnectionView) iter.next();
			NodeView sourceNodeView = null;
			// For a self arc both ends equal nodeView, so sourceNodeView holds the node's old
			// bounds.
			if(connView.getSource() == nodeView)
				sourceNodeView = connView.getTarget();
			else if(connView.getTarget() == nodeView)
				sourceNodeView = connView.getSource();
			else
				continue;

			///////////////////////////////////////////////////////////////////////
			//1. compare arc.source to arc.target, if they are the same the Arc is a's self arc
			//2. otherwise it is an inbound or an outbound arc
			if(connView.getSource() == connView.getTarget())
			{
				//A's self arc //////////////////////////////////////////////////////
				//the arc's orientation does not change, scale both start/end proportionally
				//based on new_width/old_width and new_height/old_height of the node
				
				//get the scaling position
				double x_ratio = bounds.width/(double)sourceNodeView.getConstraints().width;
				double y_ratio = bounds.height/(double)sourceNodeView.getConstraints().height;
				
				for(int idx=0; idx<connView.getBendpoints().size(); ++idx)
				{
					// A0 is the node's new top-left corner.
					Point A0 = bounds.getLocation();
					
					//for example: to prove point(x1,y1) = point(x,y), x1 scaling proportionally to A:Ax as x scaling proportionally to A:Ax
					//assume Ax is fixed, (x - Ax)/A.width = (x1 - Ax)/A.new_width
					//(x1-Ax)*A.width = (x-Ax)*A.new_width
					//x1*A.width - Ax*A.width = x*A.new_width - Ax*A.new_width
					//x1*A.width = x*A.new_width - Ax(*A.width - *A.new_width)
					//x1 = x*A.new_width/A.width - Ax*(1 - A.new_width/A.width)
					//x1 = x*x_ratio - Ax*(1-x_ratio)
					double x1 = connView.getBendpoints().get(idx).x*x_ratio - (sourceNodeView.getConstraints().x*x_ratio - A0.x);
					// Result is new_x + (x - old_x) * ratio. Example: old x 100, width 50; new x
					// 120, width 100; ratio 2; bendpoint x 110 becomes 110*2 - (200 - 120) = 140.
					double y1 = connView.getBendpoints().get(idx).y*y_ratio - (sourceNodeView.getConstraints().y*y_ratio - A0.y);

					// Rounded, not truncated, to keep the nearest pixel.
					Point p = new Point((int)Math.round(x1), (int)Math.round(y1));
					
					//create MoveArcBendpointCommand
					command = command.chain(new MoveArcBendpointCommand(idx, connView, p));
				}
			}//Arc is A's self arc///////////////////////////////////////////////////
			else
			{
				//inbound or outbound //////////////////////////////////////////////////////
				//we can maintain the arc's orientation, rotating each manually. 
				//we have to calculate the rotation angle first
				//based on "the other node" and the A's old point m0(fixed), new point m1
				//the rotation angle is m1-m0 .angle or m1 .angle - m0 .angle, precalculating 
				//the arc length ratio of (m1 .length/m0 .length) then multiply to each *bendpoint .length around the "Node-A"
				
				//get the m0
				//m0 = A1(A.x, A,y) - A2("another node".x, "another node".y) 
				double x1 = nodeView.getConstraints().x - sourceNodeView.getConstraints().x;
				// getConstraints() still gives the old bounds here, because the chained command
				// has not executed yet.
				double y1 = nodeView.getConstraints().y - sourceNodeView.getConstraints().y;

				//m1 = A1(Node-A.new_x, Node-A.new_y) - A2("other node".x, "other node".y) 
				double Mx1 = bounds.x - sourceNodeView.getConstraints().x;
				double My1 = bounds.y - sourceNodeView.getConstraints().y;
				
				double Mx0 = x1;
				double My0 = y1;
				
				//the angle needs to rotate
				double r_angle = (Math.atan2(My1, Mx1) - Math.atan2(My0, Mx0));
				
				double old_length = Math.sqrt(Mx0*Mx0+My0*My0);
				double new_length = Math.sqrt(Mx1*Mx1+My1*My1);
				double ld_ratio = (new_length/old_length);
				
				// An old length of 0 (node exactly on the other node's corner) gives Infinity or
				// NaN; fall back to no scaling.
				if(Double.isInfinite(ld_ratio) || Double.isNaN(ld_ratio))
					ld_ratio = 1;
				
				for(int idx=0; idx<connView.getBendpoints().size(); ++idx)
				{
					//calculate the vector A -> s1 the start
					Point A = sourceNodeView.getConstraints().getLocation();
					double x00 = connView.getBendpoints().get(idx).x - A.x;
					double y00 = connView.getBendpoints().get(idx).y - A.y;
					double old_angle = Math.atan2(y00, x00);
					double L = Math.sqrt(x00*x00 + y00*y00);
					
					//rotate s1 -> s2, origin A, distance L, old_angle -> new_angle
					//new_angle = old_angle + r_angle (i.e. the rotate angle offset)
					Point s2 = A.getCopy().translate((int) (Math.cos(old_angle + r_angle) * L * ld_ratio), (int) (Math.sin(old_angle + r_angle) * L * ld_ratio));
					
					//create MoveArcBendpointCommand
					command = command.chain(new MoveArcBendpointCommand(idx, connView, s2));
				}
			}
		}//for iterate all arcs/////////////////////////////////////////////////////////////////////

		// chain returns a new compound command, so the reassigned command holds every step.
		return command;
	}
}
