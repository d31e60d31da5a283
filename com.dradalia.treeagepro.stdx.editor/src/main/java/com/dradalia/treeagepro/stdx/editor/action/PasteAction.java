/*
 * Pastes a state node from the GEF clipboard into the single selected graphical edit part.
 * calculateEnabled and run each rebuild the command from the current clipboard and selection. A
 * CreateRequest carries StateNodeFactory, the copied node's size, its name under the extended-data
 * key "name", and a location. The target edit part turns the request into a command, and a null
 * command disables the action. Mouse presses update the paste location.
 */
package com.dradalia.treeagepro.stdx.editor.action;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.editor.factory.StateArcFactory;
import com.dradalia.treeagepro.stdx.editor.factory.StateNodeFactory;
import com.dradalia.treeagepro.stdx.model.StateNode;

import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public final class PasteAction extends SelectionAction implements MouseListener {

	/**
	 * This is the location used until the first mouse press, in the target content pane's
	 * coordinates before translation.
	 */
	private Point pasteLocation = new Point(10, 10);

	public PasteAction(final IWorkbenchPart part) {
		super(part);
	}

	@Override
	protected boolean calculateEnabled() {
		// When the target part returns no command for the request, the action is disabled.
		if (this.createPasteCommand() != null) {
			return true;
		}
		return false;
	}

	private Command createPasteCommand() {
		Command cmd = null;
		final List<?> selection = this.getSelectedObjects();
		// The command needs exactly one selected element, and it must be a GraphicalEditPart.
		if ((selection != null)
			&& (selection.size() == 1)
			&& (selection.get(0) instanceof GraphicalEditPart)) {

			final GraphicalEditPart targetEditPart = (GraphicalEditPart) selection.get(0);

			final Object content = getClipboardContents();
			// Only a NodeView that wraps a StateNode is pasted. Any other clipboard content gives
			// no command.
			if ((content instanceof NodeView)
				&& (((NodeView) content).getNode() instanceof StateNode)) {
				final Dimension size = ((NodeView) content).getConstraints().getSize();

				final String name = ((NodeView) content).getNode().getName();
				final CreationFactory factory = getFactory(content);

				if (factory != null) {
					final CreateRequest createRequest = new CreateRequest();

					createRequest.setFactory(factory);
					createRequest.setSize(size);
					final HashMap<String, String> map = new HashMap<String, String>();
					// The copied node's name is passed to the target under the key "name" in the
					// request's extended data.
					map.put("name", name);
					createRequest.setExtendedData(map);

					createRequest.setLocation(this.getPasteLocation(targetEditPart));
					cmd = targetEditPart.getCommand(createRequest);
				}
			}
		}
		return cmd;
	}

	private static Object getClipboardContents() {
		return Clipboard.getDefault().getContents();
	}

	/**
	 * Node views map to StateNodeFactory and connection views to StateArcFactory. Anything else
	 * returns null.
	 */
	private static CreationFactory getFactory(final Object data) {
		if (data instanceof NodeView) {
			return new StateNodeFactory();
		} else if (data instanceof ConnectionView) {
			return new StateArcFactory();
		} else {
			return null;
		}
	}

	private Point getPasteLocation(final GraphicalEditPart target) {
		// translate a copy so repeated calls do not shift the stored location
		final Point location = this.pasteLocation.getCopy();
		IFigure figure = target.getContentPane();
		// Without a mouse press, the default (10, 10) is converted from the content pane's
		// coordinates to absolute ones before being set on the request.
		figure.translateToAbsolute(location);
		return location;
	}

	@Override
	protected void init() {
		// The id and label are set in init rather than in the constructor.
		this.setId(ActionFactory.PASTE.getId());
		this.setText(GEFMessages.PasteAction_Label);
	}

	@Override
	public void run() {
		// The command is rebuilt here, so the paste uses the clipboard and selection as they are
		// at run time.
		this.execute(this.createPasteCommand());
	}

	@Override
	public void mousePressed(final MouseEvent me) {
		// Each press replaces the stored location with the event's location.
		this.pasteLocation = me.getLocation();

	}

	@Override
	public void mouseReleased(final MouseEvent me) {
		// NOP

	}

	@Override
	public void mouseDoubleClicked(final MouseEvent me) {
		// NOP

	}

}
