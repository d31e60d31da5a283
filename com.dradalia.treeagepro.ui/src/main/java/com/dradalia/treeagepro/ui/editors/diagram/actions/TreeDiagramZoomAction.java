/*
 * Zoom action whose direction is fixed per instance by a TreeDiagramZoomType. It bypasses GMF
 * requests and drives the zoomable root edit part of the first selected edit part directly. When
 * that part is the tree document part the whole diagram zooms; otherwise zooming is anchored at a
 * point in absolute coordinates, taken from a tree node's marker or from the figure's own top-left
 * corner, so that spot stays in view.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramRootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.ZoomableEditPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Provide some different implementation to the standard GMF Diagram
 * <p/>
 * Zoom action for Tree Diagram
 */
abstract class TreeDiagramZoomAction extends DiagramAction {

    /**
     * ZOOM_100 resets the scale to 1.0; the other two step the zoom level up or down.
     */
    enum TreeDiagramZoomType {
        ZOOM_IN, ZOOM_OUT, ZOOM_100
    }

    /**
     * Set once by the constructor and read on each run.
     */
    private final TreeDiagramZoomType zoomType;

    TreeDiagramZoomAction(IWorkbenchPage page, TreeDiagramZoomType zoomType) {
        super(page);
        this.zoomType = zoomType;
    }

    TreeDiagramZoomAction(IWorkbenchPart editorPart, TreeDiagramZoomType zoomType) {
        super(editorPart);
        this.zoomType = zoomType;
    }

    @Override
    protected Request createTargetRequest() {
        // No request is built, because doRun calls the zoom API itself instead of asking edit
        // parts for commands.
        return null;
    }

    @Override
    protected boolean isSelectionListener() {
        // Not listening to selection, so enablement is never recomputed; with calculateEnabled
        // fixed to true, doRun silently returns when it finds no usable target.
        return false;
    }

    @Override
    protected boolean calculateEnabled() {
        return true;
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        // Only the first selected object is used; an empty selection does nothing.
        List target = getSelectedObjects();
        if (target.isEmpty())
            return;

        if (!(target.get(0) instanceof EditPart)) {
            return;
        }

        EditPart targetEditPart = (EditPart) target.get(0);
        // Zooming needs a ZoomableEditPart as root; any other root ends the run without effect.
        if (!(targetEditPart.getRoot() instanceof ZoomableEditPart))
            return;

        ZoomableEditPart zoomable = (ZoomableEditPart) targetEditPart.getRoot();

        if (targetEditPart instanceof TreeDocumentEditPart) {
            // zoom the whole tree diagram
            switch (zoomType) {
                case ZOOM_IN:
                    zoomable.zoomIn();
                    break;

                case ZOOM_OUT:
                    zoomable.zoomOut();
                    break;

                case ZOOM_100:
                    ((DiagramRootEditPart) zoomable).getZoomManager().setZoom(1.0);
                    break;
            }
        } else {
            // Only graphical parts have a figure to anchor on; anything else ends the run.
            if (!(targetEditPart instanceof GraphicalEditPart))
                return;

            GraphicalEditPart graphicalTargetEditPart = (GraphicalEditPart) targetEditPart;
            IFigure figure = graphicalTargetEditPart.getFigure();
            // Starts in the figure's own coordinates and is converted in place to absolute
            // coordinates before use.
            Point point;

            //Translate to the tree node, not its entire container
            if (figure instanceof TreeNodeFigure) {
                point = ((TreeNodeFigure) figure).getMarker().getBounds().getLocation();
            } else
                point = figure.getBounds().getLocation();

            //perform zooming using the marker absolute location
            figure.translateToAbsolute(point);
            // ZOOM_100 uses zoomTo(1.0, point), so the same anchor is kept as for the stepwise
            // zooms.
            switch (zoomType) {
                case ZOOM_IN:
                    zoomable.zoomIn(point);
                    break;

                case ZOOM_OUT:
                    zoomable.zoomOut(point);
                    break;

                case ZOOM_100:
                    zoomable.zoomTo(1.0, point);
                    break;
            }
        }
    }
}
