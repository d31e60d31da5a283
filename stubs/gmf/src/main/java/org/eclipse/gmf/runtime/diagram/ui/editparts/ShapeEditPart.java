// Stand-in for GMF's ShapeEditPart: a top edit part placed by its view's bounds (in logical units)
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.tools.DragEditPartsTracker;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.Location;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.Size;
import org.eclipse.gmf.runtime.notation.View;

public abstract class ShapeEditPart extends TopGraphicEditPart implements IPrimaryEditPart {

	public ShapeEditPart(View view) {
		super(view);
	}

	/** The policy the parent's layout policy gives this part as its primary drag role. */
	public EditPolicy getPrimaryDragEditPolicy() {
		EditPolicy policy = getEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE);
		// GMF falls back to its ResizableShapeEditPolicy here; this stub falls back to GEF's plain
		// ResizableEditPolicy.
		return policy != null ? policy : new ResizableEditPolicy();
	}

	@Override
	protected void createDefaultEditPolicies() {
		super.createDefaultEditPolicies();
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new org.eclipse.gmf.runtime.diagram.ui.editpolicies.ComponentEditPolicy());
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		refreshBounds();
	}

	/** Sets the parent's layout constraint of this figure from the view's location and size (-1 = preferred size). */
	protected void refreshBounds() {
		if (!(getNotationView() instanceof Node node) || !(getParent() instanceof org.eclipse.gef.GraphicalEditPart parent)) {
			return;
		}
		LayoutConstraint c = node.getLayoutConstraint();
		if (c == null) {
			return;
		}
		int x = c instanceof Location l ? l.getX() : 0;
		int y = c instanceof Location l ? l.getY() : 0;
		int w = c instanceof Size s ? s.getWidth() : -1;
		int h = c instanceof Size s ? s.getHeight() : -1;
		parent.setLayoutConstraint(this, getFigure(), new Rectangle(x, y, w < 0 ? -1 : w, h < 0 ? -1 : h));
	}

	@Override
	protected void handleNotificationEvent(Notification notification) {
		Object notifier = notification.getNotifier();
		if (notifier instanceof Bounds || notifier instanceof Location || notifier instanceof Size
				|| notification.getFeature() == NotationPackage.eINSTANCE.getNode_LayoutConstraint()) {
			refreshBounds();
		} else {
			super.handleNotificationEvent(notification);
		}
	}

	@Override
	public DragTracker getDragTracker(Request request) {
		// GMF returns its DragEditPartsTrackerEx here; this stub returns GEF's plain
		// DragEditPartsTracker.
		return new DragEditPartsTracker(this);
	}

	@Override
	public void performRequest(Request request) {
		super.performRequest(request);
	}
}
