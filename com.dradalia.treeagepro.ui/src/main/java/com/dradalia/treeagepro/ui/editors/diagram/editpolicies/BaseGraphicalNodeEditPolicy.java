package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.ui.editparts.INodeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.NoteEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateConnectionViewRequest;

/**
 * @see GraphicalNodeEditPolicy Constrains note attachments. Note attachments
 *      may only connect an unbound note with a tree node.
 */
public class BaseGraphicalNodeEditPolicy extends
		GraphicalNodeEditPolicy {
	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCreateCommand
	 *      (org.eclipse.gef.requests.CreateConnectionRequest)
	 * 
	 *      If a note attachment request targets neither a TreeNode nor an
	 *      unbound note, abort. Else, fallthrough.
	 */
	protected Command getConnectionCreateCommand(
			CreateConnectionRequest request) {
    // Matched by fully qualified class name rather than instanceof, so only that exact class skips
    // the note-attachment check; subclasses do not.
    if("com.dradalia.treeagepro.diagx.diagram.edit.parts.NodeEditPart".equals(request.getTargetEditPart().getClass().getName()))
      return super.getConnectionCreateCommand(request);
		CreateConnectionViewRequest r = getCreateNoteAttachmentRequest(request);
		if (r != null) {
			EditPart ep = request.getTargetEditPart();

			// Returns null rather than UnexecutableCommand, so the request yields no command at
			// all.
			if (!isTargetLegal(ep)) {
				// veto request if it is a note and there is no tree node
				return null;
			}
		}
		return super.getConnectionCreateCommand(request);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCompleteCommand
	 *      (org.eclipse.gef.requests.CreateConnectionRequest)
	 */
	protected Command getConnectionCompleteCommand(
			CreateConnectionRequest request) {
		// A refused attachment gives a non-null command that cannot execute, so completion is
		// blocked.
		return isAllowed(request) ? super.getConnectionCompleteCommand(request)
				: UnexecutableCommand.INSTANCE;
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getTargetConnectionAnchor
	 *      (org.eclipse.gef.requests.CreateConnectionRequest)
	 */
	protected ConnectionAnchor getTargetConnectionAnchor(
			CreateConnectionRequest request) {
		// A refused attachment gets no anchor.
		return isAllowed(request) ? super.getTargetConnectionAnchor(request)
				: null;
	}

	/**
	 * Verifies this is a valid link if this request is on an attachment note.
	 * 
	 * @param request
	 *          create request
	 * @return true if request is on an note attachment and the request can be
	 *         fulfilled, or if this is not a request on an note attachment; false
	 *         otherwise
	 */
	protected boolean isAllowed(Request request) {
		CreateConnectionViewRequest r = getCreateNoteAttachmentRequest(request);
		if (r == null) {
			// did not originate on an note attachment, this connection is allowed
			return true;
		}
		EditPart sourceEP = r.getSourceEditPart();
		EditPart targetEP = r.getTargetEditPart();

		// need to allow in both directions to allow us to make a connection from
		// either direction
		if ((isUnboundNoteEditPart(sourceEP) && targetEP instanceof TreeNodeEditPart)
				|| (sourceEP instanceof TreeNodeEditPart && isUnboundNoteEditPart(targetEP))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the request as a CreateConnectionViewRequest if it is a request
	 * originating on an note.
	 */
	private CreateConnectionViewRequest getCreateNoteAttachmentRequest(
			Request request) {
		CreateConnectionViewRequest result = null;

		if (request instanceof CreateConnectionViewRequest) {
			CreateConnectionViewRequest r = (CreateConnectionViewRequest) request;

			// The hint is compared with equals on the constant, so a null hint counts as a
			// non-note request.
			if (ViewType.NOTEATTACHMENT.equals(r.getConnectionViewDescriptor().getSemanticHint())) {
				return r;
			}
		}
		return result;
	}

	/**
	 * A target is legal if it is a TreeNodeEditPart or an unbound note.
	 */
	private boolean isTargetLegal(EditPart ep) {
		if (ep instanceof TreeNodeEditPart
				|| isUnboundNoteEditPart(ep)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true if the EditPart provided is a note without a TreeNode parent.
	 */
	private boolean isUnboundNoteEditPart(EditPart ep) {
		// Only the direct parent is checked; a note nested below some other part counts as
		// unbound.
		if (ep != null && ep instanceof NoteEditPart
				&& (!(ep.getParent() instanceof TreeNodeEditPart))) {

			return true;
		}

		return false;
	}

	/**
	 * @see org.eclipse.gmf.runtime.diagram.ui.editpolicies.GraphicalNodeEditPolicy#createDummyConnection(org.eclipse.gef.Request)
	 */
	protected Connection createDummyConnection(Request req) {
		// The casts require the superclass to return a PolylineConnection. The dash-dot black line
		// is how the connection being drawn looks.
		Connection dummyConnection = super.createDummyConnection(req);


		((PolylineConnection) dummyConnection).setLineStyle(Graphics.LINE_DASHDOT);
		((PolylineConnection) dummyConnection)
				.setForegroundColor(ColorConstants.black);


		return dummyConnection;
	}

	/**
	 * Allows reconnecting the target only between a tree node and an unbound
	 * note.
	 * 
	 * @param request
	 *          reconnect request
	 * @return the reconnect command, or null if the reconnection is not allowed
	 */
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		INodeEditPart host = getConnectableEditPart();
		ConnectionEditPart linkEditPart = request.getConnectionEditPart();

		// When the target end moves, the source end stays, so this variable holds the link's
		// source, whatever its name says.
		EditPart oldTarget = linkEditPart.getSource();

		// This check applies to every link this host serves, not only note attachments; any pair
		// other than tree node and unbound note gets no command.
		if ((oldTarget instanceof TreeNodeEditPart && isUnboundNoteEditPart(host))
				|| ((host instanceof TreeNodeEditPart) && isUnboundNoteEditPart(oldTarget))) {

			return super.getReconnectTargetCommand(request);
		} else {
			return null;
		}
	}

	/**
	 * Allows reconnecting the source only between a tree node and an unbound
	 * note.
	 * 
	 * @param request
	 *          reconnect request
	 * @return the reconnect command, or null if the reconnection is not allowed
	 */
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		INodeEditPart host = getConnectableEditPart();
		ConnectionEditPart linkEditPart = request.getConnectionEditPart();

		// When the source end moves, the target end stays, so this variable holds the link's
		// target.
		EditPart oldSource = linkEditPart.getTarget();

		if ((host instanceof TreeNodeEditPart && isUnboundNoteEditPart(oldSource))
				|| (oldSource instanceof TreeNodeEditPart && isUnboundNoteEditPart(host))) {
			return super.getReconnectSourceCommand(request);
		} else {
			return null;
		}
	}
}
