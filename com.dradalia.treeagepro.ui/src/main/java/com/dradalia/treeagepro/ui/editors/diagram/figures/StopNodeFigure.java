/*
 * Diagram figure for one node type. Its marker is an octagon in COLOR, rebuilt from the current
 * width on every validate, with two vertical bars drawn over the outline. The bars turn white when
 * the shape is in fill mode.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.usage.UsageHelper;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolygonShape;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class StopNodeFigure extends TreeNodeFigure {

    private static final Color COLOR = new Color(null, 197, 19, 37);

    public StopNodeFigure(TreeNodeEditPart nodeEditPart) {
        super(nodeEditPart);
        UsageHelper.setUsed(9);
    }

    @Override
    protected Shape createTypeMarkerShape() {
        Shape eShape = new PolygonShape() {
            // Mirrors the last value passed to setFill so outlineShape can choose the bar color.
            private boolean fill;

            @Override
            public void validate() {
                super.validate();
                int w = getBounds().width;
                int rx = (int) (w * 0.35);
                // Points sit half a line width inside the edge so the stroke stays within bounds.
                // For w = 40 and line width 2 (rx 14, border 1) the octagon is (14,1), (26,1),
                // (39,14), (39,26), (26,39), (14,39), (1,26), (1,14).
                int border = getLineWidth() / 2;
                removeAllPoints();
                addPoint(new Point(rx, border));
                addPoint(new Point(w - rx, border));
                addPoint(new Point(w - border, rx));
                addPoint(new Point(w - border, w - rx));
                addPoint(new Point(w - rx, w - border));
                addPoint(new Point(rx, w - border));
                addPoint(new Point(border, w - rx));
                addPoint(new Point(border, rx));
            }

            @Override
            public void setFill(boolean f) {
                super.setFill(f);
                this.fill = f;
            }

            @Override
            protected void outlineShape(Graphics g) {
                super.outlineShape(g);

                // line in white if we're in fill mode
                if (fill) {
                    // The color is changed only after super.outlineShape, so the octagon outline
                    // keeps COLOR and only the bars may be white.
                    g.setForegroundColor(ColorConstants.white);
                }

                g.setLineCap(SWT.CAP_SQUARE);
                final int rx = (int) (getBounds().width * 0.35);
                // Each bar is inset rx from its side and spans from rx below the top to rx above
                // the bottom; for a 40-wide square at the origin, that gives bars at x = 14 and x
                // = 26, both from y 14 to 26.
                g.drawLine(bounds.getTopLeft().translate(rx, rx), bounds.getBottomLeft().translate(rx, -rx));
                g.drawLine(bounds.getTopRight().translate(-rx, rx), bounds.getBottomRight().translate(-rx, -rx));
            }
        };
        eShape.setForegroundColor(COLOR);
        eShape.setBackgroundColor(COLOR);

        return eShape;
    }
}
