package com.dradalia.treeagepro.ui.editors.diagram.rulers;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.internal.ui.rulers.DragGuidePolicy;
import org.eclipse.gef.internal.ui.rulers.GuideEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * Redefined drag policy for tree ruler guides: the guide line visibility is restored once the drag feedback is erased,
 * guides cannot be deleted by dragging and every move is allowed.
 * 
 *
 */
@SuppressWarnings("restriction")
public class DragGuidePolicyEx extends DragGuidePolicy {
	
	private boolean	dragging;
	private boolean	saveGuideLineVisibility;
	
	@Override
	public void showSourceFeedback(Request request) {
		// Visibility is captured once at the start of a drag; later feedback calls in the same
		// drag do not overwrite it.
		if (!dragging) {
			dragging = true;
			saveGuideLineVisibility = getGuideEditPart().getGuideLineFigure().isVisible();
		}
		super.showSourceFeedback(request);
	}
	
	@Override
	public void eraseSourceFeedback(Request request) {
		super.eraseSourceFeedback(request);
		dragging = false;
		// Restored after super, so the line ends as it was before the drag.
		getGuideEditPart().getGuideLineFigure().setVisible(saveGuideLineVisibility);
	}
	
	/**
	 * Don't allow deletion by dragging
	 * 
	 * @param request
	 *            the {@code ChangeBoundsRequest}
	 * @return {@code false}
	 */
	@Override
	protected boolean isDeleteRequest(ChangeBoundsRequest request) {
		return false;
	}
	
	@Override
	public Command getCommand(Request request) {
		ChangeBoundsRequest req = (ChangeBoundsRequest) request;
		GuideEditPart editPart = getGuideEditPart();
		Point moveDelta = req.getMoveDelta();
		// A horizontal guide moves along y, and a vertical one along x.
		int delta = editPart.isHorizontal() ? moveDelta.y : moveDelta.x;
		ZoomManager zoomManager = editPart.getZoomManager();
		// Converts the screen delta to model units: 50 pixels at 200% zoom gives 25.
		int zoomedDelta = zoomManager == null ? delta : (int) Math.round(delta / zoomManager.getZoom());
		return editPart.getRulerProvider().getMoveGuideCommand(getHost().getModel(), zoomedDelta);
	}
	
	@Override
	protected boolean isMoveValid(int delta) {
		// No limit here; every delta reaches getMoveGuideCommand.
		return true;
	}
	
}
