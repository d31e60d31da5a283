/*
 * Lets a single note be dropped onto a tree node, unless the node is an external subtree node or
 * lies inside one. While a drop that the host can execute hovers over the node, a marker line is
 * drawn along the node label on a decoration layer; the drop command itself is the superclass
 * command, extended to delete the note's attachment connections. dropFeedback is the state shared
 * by showTargetFeedback and eraseTargetFeedback: once set, later show calls do nothing until erase
 * clears it.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.NoteEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.MarkerLine;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.requests.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.DragDropEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.NoteAttachmentEditPart;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;

/**
 * Handle the Drag and Drop over note child behavior.
 */
public class TreeNodeNoteDragDropEditPolicy extends DragDropEditPolicy {

	/**
	 * Marker line currently shown, or null when no feedback is on screen.
	 */
	private IFigure dropFeedback;
	/**
	 * Node edit part given at construction; its semantic node decides whether note drops are
	 * allowed.
	 */
	private final TreeNodeEditPart editPart;

	public TreeNodeNoteDragDropEditPolicy(final TreeNodeEditPart editPart) {
		this.editPart = editPart;
	}

	@Override
	public boolean understandsRequest(final Request req) {
		if (super.understandsRequest(req) && isNoteDragDropRequest(req)
				&& !SemanticUtil.isExternalSubtreeNode(editPart.getSemanticNode()) 
				&& !SemanticUtil.isInExternalSubtree(editPart.getSemanticNode())) {
			return true;
		}
		return false;

	}

	private boolean isNoteDragDropRequest(final Request req) {
		if (req instanceof GroupRequest) {
			final GroupRequest gpRequest = (GroupRequest) req;
			// A group request with no edit part list still counts as a note request.
			if (gpRequest.getEditParts() == null) {
				return true;
			}
			if (gpRequest.getEditParts().size() != 1) {
				return false;
			}
			// The single part is assumed to be a GraphicalEditPart; the request qualifies only if
			// its view type is a note.
			final GraphicalEditPart c = (GraphicalEditPart) gpRequest
					.getEditParts().get(0);
			return ViewType.NOTE.equals(c.getNotationView().getType());
		}
		return false;
	}

	public void showTargetFeedback(final Request request) {
		// Feedback is already shown, so a second line is not added.
		if (dropFeedback != null) {
			return;
		}
		if (request.getType() != RequestConstants.REQ_DROP
				&& request.getType() != RequestConstants.REQ_CREATE_CHILD) {
			return;
		}
		// Feedback appears only when the host would produce an executable command for this
		// request.
		final Command cmd = getHost().getCommand(request);
		if (cmd == null || !cmd.canExecute()) {
			return;
		}
		final TreeNodeFigure figure = (TreeNodeFigure) getHostFigure();
		final Point p = figure.getBounds().getLocation();
		final int width = figure.getNodeLabel().getSize().width;
		// Gap is three device pixels converted to logical units by the figure's map mode.
		final int gap = MapModeUtil.getMapMode(figure).DPtoLP(3);

		// Holds six points: a vertical tick at the left end, the horizontal line along the label,
		// then a tick at the right end.
		final PointList pl = new PointList(6);

		pl.addPoint(p.x, p.y - gap);
		pl.addPoint(p.x, p.y + gap);
		pl.addPoint(p);
		// Point.translate moves p itself, so the two points added after this use the right end.
		// With p at (10,20), width 50 and gap 3 the points are (10,17), (10,23), (10,20), (60,20),
		// (60,17), (60,23).
		pl.addPoint(p.translate(width, 0));
		pl.addPoint(p.x, p.y - gap);
		pl.addPoint(p.x, p.y + gap);

		final MarkerLine line = new MarkerLine();
		line.setPoints(pl);
		dropFeedback = line;
		addFeedback(dropFeedback);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Command getCommand(final Request request) {
		// The superclass command is built first and either returned as is or wrapped.
		final Command command = super.getCommand(request);

		if (RequestConstants.REQ_DROP.equals(request.getType())) {
			final GroupRequest gpRequest = (GroupRequest) request;
			final List<EditPart> ep = gpRequest.getEditParts();
			final Object o;
			// Only a drop of exactly one NoteEditPart gets its attachments removed; other drops
			// keep the plain command.
			if (ep.size() == 1 && (o = ep.get(0)) instanceof NoteEditPart) {
				final NoteEditPart note = (NoteEditPart) o;
				final CompoundCommand nestedCommand = new CompoundCommand(
						Messages.cmd_TreeNodeEditPart_dropAndRemoveNoteAttachement);
				// The drop runs before the attachment deletions in the compound command.
				nestedCommand.add(command);
				// delete the note's attachments
				addDeleteConnectionCommands(nestedCommand,
						note.getSourceConnections(),
						note.getTargetConnections());

				// unwrap returns the drop command alone when the note had no attachments to
				// delete.
				return nestedCommand.unwrap();
			}
		}
		return command;
	}

	private void addDeleteConnectionCommands(
			final CompoundCommand nestedCommand, final List<?>... connections) {
		// One delete request is reused for every connection; only note attachment connections are
		// asked for a delete command, others are skipped.
		final GroupRequest deleteReq = new GroupRequest(RequestConstants.REQ_DELETE);
		for (final List<?> connectionList : connections) {
			for (final Object connection : connectionList) {
				if (connection instanceof NoteAttachmentEditPart) {
					final NoteAttachmentEditPart connnectionEP = (NoteAttachmentEditPart) connection;
					nestedCommand.add(connnectionEP.getCommand(deleteReq));
				}
			}
		}
	}

	public void eraseTargetFeedback(final Request request) {
		if (dropFeedback != null) {
			removeFeedback(dropFeedback);
			// Clearing the field lets the next showTargetFeedback add fresh feedback.
			dropFeedback = null;
		}
	}

	protected IFigure getFeedbackLayer() {
		return getLayer("Decoration Unprintable Layer");
	}

}
