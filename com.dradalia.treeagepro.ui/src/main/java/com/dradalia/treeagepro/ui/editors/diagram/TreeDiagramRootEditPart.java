/*
 * Builds the diagram's root edit part by replacing three of the inherited figure factories and
 * guarding teardown. The printable layers are stacked with connections below nodes and a
 * decoration layer on top. The viewport is given its own size rule, and the scaled layers may get
 * a watermark underlay depending on two license queries. Deactivation runs only once and logs any
 * failure from the inherited teardown.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.license.LicenseManager;

import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.ScalableFreeformLayeredPane;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.ViewportLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gmf.runtime.diagram.ui.figures.BorderItemsAwareFreeFormLayer;
import org.eclipse.gmf.runtime.diagram.ui.render.editparts.RenderedDiagramRootEditPart;
import org.eclipse.gmf.runtime.draw2d.ui.internal.figures.ConnectionLayerEx;
import org.eclipse.gmf.runtime.notation.Diagram;

public class TreeDiagramRootEditPart extends RenderedDiagramRootEditPart {

    /**
     * Set by the first deactivate call so that later calls return at once and never unregister
     * twice.
     */
    boolean removed = false;

    /**
     * Takes the measurement unit from the notation diagram, so the root's mapping mode matches the
     * model's units.
     */
    public TreeDiagramRootEditPart(Diagram diag) {
        super(diag.getMeasurementUnit());
    }

    @Override
    protected LayeredPane createPrintableLayers() {
        // Later layers paint over earlier ones, so connections sit below the primary node layer
        // and the decoration layer paints above both.
        FreeformLayeredPane layeredPane = new FreeformLayeredPane();
        layeredPane.add(new ConnectionLayerEx(), CONNECTION_LAYER);
        layeredPane.add(new BorderItemsAwareFreeFormLayer(), PRIMARY_LAYER);
        layeredPane.add(new FreeformLayer(), DECORATION_PRINTABLE_LAYER);
        return layeredPane;

    }

    protected IFigure createFigure() {
        Viewport viewport = (Viewport) super.createFigure();
        viewport.setLayoutManager(new ViewportLayout() {

            // The size always covers the contents' freeform extent plus the viewport insets, the
            // origin, and the clamped hint. Example: extent (10,10,100,50), no insets, hint
            // 200x100 gives union(0,0) = (0,0,110,60), then union(199,99) = (0,0,200,100), so
            // 200x100.
            protected Dimension calculatePreferredSize(IFigure container, int w, int h) {

                w = Math.max(0, w);
                h = Math.max(0, h);

                return ((FreeformFigure) viewport.getContents()).getFreeformExtent()
                        .getExpanded(viewport.getInsets()).union(0, 0).union(w - 1, h - 1).getSize();
            }

            // Empty on purpose of this override: the viewport does not move or resize its contents
            // during layout.
            @Override
            public void layout(IFigure figure) {

            }

            // Both return true, so the preferred size is treated as depending on the width and
            // height hints.
            protected boolean isSensitiveHorizontally(IFigure figure) {
                return true;
            }

            protected boolean isSensitiveVertically(IFigure figure) {
                return true;
            }
        });
        return viewport;
    }

    @Override
    protected ScalableFreeformLayeredPane createScaledLayers() {
        ScalableFreeformLayeredPane result = super.createScaledLayers();

        // The watermark layer is added only when either of the two license queries returns true.
        if ((Boolean) LicenseManager.get(107055336, new Object[0])
                || (Boolean) LicenseManager.get(311796087, new Object[0])) {
            // Index 0 puts the watermark under the other scaled layers, and because it is scaled
            // it zooms with the diagram.
            result.add(new WatermarksLayer(), 0);
        }
        return result;
    }

    @Override
    public void deactivate() {
        if (removed) {
            return;
        }
        removed = true;
        unregisterVisuals();
        unregister();
        // Exceptions from the inherited deactivation are logged instead of thrown; the unregister
        // calls above have already run by then.
        try {
            super.deactivate();
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }
}
