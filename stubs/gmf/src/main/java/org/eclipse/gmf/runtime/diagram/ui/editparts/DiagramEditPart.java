// Stand-in for GMF's DiagramEditPart: the contents part of a diagram viewer; lays out its shapes freely on the primary layer
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.ISurfaceEditPart;
import org.eclipse.gmf.runtime.notation.View;

public class DiagramEditPart extends GraphicalEditPart implements ISurfaceEditPart, org.eclipse.gmf.runtime.diagram.ui.internal.editparts.ZoomableEditPart {

	public DiagramEditPart(View diagramView) {
		super(diagramView);
	}

	@Override
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new FreeformLayout());
		layer.setBorder(new MarginBorder(getMapMode().DPtoLP(5)));
		return layer;
	}

	@Override
	protected void createDefaultEditPolicies() {
		super.createDefaultEditPolicies();
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new XYLayoutEditPolicy());
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	/** The union of the bounds of the child figures. */
	public org.eclipse.draw2d.geometry.Rectangle getChildrenBounds() {
		org.eclipse.draw2d.geometry.Rectangle r = null;
		for (Object child : getChildren()) {
			IFigure f = ((org.eclipse.gef.GraphicalEditPart) child).getFigure();
			if (f.isVisible()) {
				r = r == null ? f.getBounds().getCopy() : r.union(f.getBounds());
			}
		}
		return r == null ? new org.eclipse.draw2d.geometry.Rectangle() : r;
	}

	public IFigure getLayer(Object layer) {
		LayerManager manager = LayerManager.Helper.find(this);
		return manager == null ? null : manager.getLayer(layer);
	}

	@Override
	public List getPrimaryEditParts() {
		List result = new ArrayList();
		for (Object child : getChildren()) {
			if (child instanceof IPrimaryEditPart) {
				result.add(child);
				for (Object c : ((EditPart) child).getChildren()) {
					if (c instanceof IPrimaryEditPart) {
						result.add(c);
					}
				}
			}
		}
		return result;
	}

	private ZoomManager zoomManager() {
		return getRoot() instanceof DiagramRootEditPart root ? root.getZoomManager() : null;
	}

	@Override
	public void zoomIn() {
		ZoomManager z = zoomManager();
		if (z != null && z.canZoomIn()) {
			z.zoomIn();
		}
	}

	/**
	 * This stub ignores center and steps to the next zoom level just as zoomIn() does; GMF's
	 * DiagramEditPart zooms about the given point.
	 */
	@Override
	public void zoomIn(Point center) {
		ZoomManager z = zoomManager();
		if (z != null && z.canZoomIn()) {
			z.setZoom(z.getNextZoomLevel());
		}
	}

	@Override
	public void zoomOut() {
		ZoomManager z = zoomManager();
		if (z != null && z.canZoomOut()) {
			z.zoomOut();
		}
	}

	/**
	 * Here center is ignored as well, unlike GMF, which zooms out about it.
	 */
	@Override
	public void zoomOut(Point center) {
		ZoomManager z = zoomManager();
		if (z != null && z.canZoomOut()) {
			z.setZoom(z.getPreviousZoomLevel());
		}
	}

	/**
	 * Only the level is set; the center is ignored in this stub, unlike GMF.
	 */
	@Override
	public void zoomTo(double zoom, Point center) {
		ZoomManager z = zoomManager();
		if (z != null) {
			z.setZoom(zoom);
		}
	}
}
