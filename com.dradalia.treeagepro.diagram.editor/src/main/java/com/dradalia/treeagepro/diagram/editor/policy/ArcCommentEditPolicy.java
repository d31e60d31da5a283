/*
 * Lets an arc comment be moved but not resized, turning each move request into an undoable command
 * that shifts the host's model by the drag delta.
 */
package com.dradalia.treeagepro.diagram.editor.policy;

import com.dradalia.treeagepro.diagram.editor.editpart.ArcCommentEditPart;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class ArcCommentEditPolicy extends NonResizableEditPolicy
{
	@Override
	protected Command getMoveCommand(ChangeBoundsRequest request)
	{
		return new MoveArcCommentCommand(request.getMoveDelta());
	}
	
	public class MoveArcCommentCommand extends Command
	{
		private final Point delta;
		
		public MoveArcCommentCommand(Point delta)
		{
			this.delta = delta;
		}
		
		@Override
		public void execute()
		{
			((ArcCommentEditPart)getHost()).getModel().moveLocation(delta);
		}
		
		/**
		 * Undo shifts by the negated delta, so a move of (5, -3) is reverted by (-5, 3).
		 */
		@Override
		public void undo()
		{
			((ArcCommentEditPart)getHost()).getModel().moveLocation(delta.getNegated());
		}
	}

}
