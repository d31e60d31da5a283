package com.dradalia.treeagepro.diagram.editor.action;

import com.dradalia.treeagepro.diagram.editor.editpart.ConnectionEditPart;
import com.dradalia.treeagepro.ui.util.ISelfUpdatingAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Handle;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.handles.BendpointHandle;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * <p>
 * An action implementation that removes a single bendpoint from a connection.
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public final class RemoveBendpointAction extends SelectionAction implements MouseListener, ISelfUpdatingAction {
	/**
	 * The ID of this action
	 */
	public static final String ID = "RemoveBendpointAction"; //$NON-NLS-1$

	/**
	 * Location of the last mouse press; while it is null the action stays disabled.
	 */
	private Point location = null;
	/**
	 * Prepared by calculateEnabled and used once by run.
	 */
	private Command command = null;

	/**
	 * Instantiate a new {@link RemoveBendpointAction}
	 *
	 * @param part
	 * 		the part the action operates on
	 */
	public RemoveBendpointAction(final IWorkbenchPart part) {
		super(part);
		setText("Remove bendpoint");
	}

	/**
	 * Enabled only when the first selected object is a ConnectionEditPart and a bendpoint handle
	 * lies under the last press location. It also caches the command that run executes.
	 */
	@Override
	protected boolean calculateEnabled() {
		final List selectedObjects = getSelectedObjects();
		if (location != null && selectedObjects != null && !selectedObjects.isEmpty()) {
			final Object selectedObject = selectedObjects.get(0);

			// check to see if it's a ConnectionEditPart
			if (selectedObject instanceof ConnectionEditPart) {
				final ConnectionEditPart connectionEditPart = (ConnectionEditPart) selectedObject;

				// check to see if there's a bendpoint handle at the correct coordinates
				final Handle handle = ((GraphicalViewer) connectionEditPart.getRoot().getViewer()).findHandleAt(location);
				if (handle instanceof BendpointHandle) {
					final int bendpointIndex = ((BendpointHandle) handle).getIndex();
					final BendpointRequest request = new BendpointRequest();
					request.setLocation(location);
					request.setSource(connectionEditPart);
					request.setIndex(bendpointIndex);

					final Map extendedData = new HashMap();
					// Removal is sent as a REQ_MOVE_BENDPOINT request carrying this forceDelete
					// entry, so the returned command depends on the connection acting on that
					// entry.
					extendedData.put("forceDelete", "true");

					request.setExtendedData(extendedData);
					request.setType(RequestConstants.REQ_MOVE_BENDPOINT);
					final Command command = connectionEditPart.getCommand(request);
					if (command != null && command.canExecute()) {
						this.command = command;
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void run() {
		if (command != null) {
			execute(command);
			// Cleared after use, so a second run without a fresh enablement check does nothing.
			command = null;
		}
	}

	// mouse listener methods

	@Override
	public void mouseDoubleClicked(final MouseEvent me) {
	}

	@Override
	public void mousePressed(final MouseEvent me) {
		this.location = me.getLocation();
	}

	@Override
	public void mouseReleased(final MouseEvent me) {
	}

	// visible whenever the action is enabled
	@Override
	public boolean shouldBeVisible() {
		// Recomputes enablement, so each visibility check also refreshes the cached command.
		return this.calculateEnabled();
	}
}
