/*
 * Supplies the commands and selection handles for editing an arc's bendpoints. Create and move
 * requests have their location converted into the connection figure's coordinates before it
 * becomes a bendpoint command on the source ConnectionView. getCommand diverts a move request
 * marked with FORCE_DELETE_REQUEST into a delete.
 */
package com.dradalia.treeagepro.diagram.editor.policy;

import com.dradalia.treeagepro.diagram.editor.command.CreateArcBendpointCommand;
import com.dradalia.treeagepro.diagram.editor.command.DeleteArcBendpointCommand;
import com.dradalia.treeagepro.diagram.editor.command.MoveArcBendpointCommand;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.BendpointLocator;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.handles.AbstractHandle;
import org.eclipse.gef.handles.BendpointCreationHandle;
import org.eclipse.gef.handles.BendpointMoveHandle;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * ArcBendpointEditPolicy implements EditPolicy for Arc's bendpoint
 */
public class ArcBendpointEditPolicy extends BendpointEditPolicy
{
	/**
	 * Key looked up in a request's extended data; any non-null value under it turns a
	 * move-bendpoint request into a delete.
	 */
	public static final String FORCE_DELETE_REQUEST = "forceDelete";
	
	protected Command getCreateBendpointCommand(BendpointRequest request)
	{
		Point p = request.getLocation();
		// Converts p in place from absolute coordinates to the connection figure's relative ones.
		getConnection().translateToRelative(p);
		return new CreateArcBendpointCommand(request.getIndex(), p, (ConnectionView) request.getSource().getModel());
	}

	protected Command getMoveBendpointCommand(BendpointRequest request)
	{
		Point p = request.getLocation();
		getConnection().translateToRelative(p);
		return new MoveArcBendpointCommand(request.getIndex(), (ConnectionView) request.getSource().getModel(), p);
	}

	protected Command getDeleteBendpointCommand(final BendpointRequest request)
	{
		return new DeleteArcBendpointCommand(request.getIndex(), (ConnectionView) request.getSource().getModel());
	}
	
	public Command getCommand(final Request request)
	{
		//if a move-bendpoint request is flagged as forced delete then call getDeleteBendpointCommand
		if (request.getType().equals(REQ_MOVE_BENDPOINT) && request.getExtendedData() != null && request.getExtendedData().get(FORCE_DELETE_REQUEST) != null)
			return getDeleteBendpointCommand((BendpointRequest)request);
		
		//otherwise call super method
		return super.getCommand(request);
	}
	
	@Override
	protected List<AbstractHandle> createSelectionHandles()
	{
		List list = new ArrayList();
		ConnectionEditPart cep = (ConnectionEditPart)getHost();
		PointList bendpoints = getConnection().getPoints();
		// A list of n points (source anchor, bendpoints, target anchor) has n-1 segments: each
		// segment gets a creation handle at its midpoint, and each interior point gets a move
		// handle. With 4 points, i runs 0..2, giving creation handles on segments 0, 1 and 2 and
		// move handles at points 1 and 2, whose move indices 0 and 1 count bendpoints without the
		// source anchor.
		for (int i = 0; i < bendpoints.size() - 1; i++)
		{
			list.add(new BendpointCreationHandleEx(cep, i, i));
			if (i < bendpoints.size() - 2)
				list.add(new BendpointMoveHandleEx(cep, i, i + 1));
		}
		return list;
	}
	
	private static final class BendpointMoveHandleEx extends BendpointMoveHandle
	{
		public BendpointMoveHandleEx(ConnectionEditPart part, int moveIndex, int locatorIndex)
		{
			super();
			setPreferredSize(10, 10);
			// setOwner must come before setLocator, because getConnection reads the owner's
			// figure.
			setOwner(part);
			setIndex(moveIndex);
			setLocator(new BendpointLocator(getConnection(), locatorIndex));
		}		
	}

	private static final class BendpointCreationHandleEx extends BendpointCreationHandle
	{
		public BendpointCreationHandleEx(ConnectionEditPart part, int moveIndex, int locatorIndex)
		{
			super();
			setPreferredSize(7, 7);
			setOwner(part);
			setIndex(moveIndex);
			setLocator(new MidpointLocator(getConnection(), locatorIndex));
		}		
	}
	
}
