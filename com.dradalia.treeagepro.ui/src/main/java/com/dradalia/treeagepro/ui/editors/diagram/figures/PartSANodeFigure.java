/*
 * Diagram figure for one node type. Its marker is an ellipse of PARTSA_NODE_COLOR crossed by a
 * single arc segment.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.usage.UsageHelper;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.swt.graphics.Color;

public final class PartSANodeFigure extends TreeNodeFigure {

    private static final Color PARTSA_NODE_COLOR = new Color(null, 0, 140, 183);

    public PartSANodeFigure(TreeNodeEditPart nodeEditPart) {
        super(nodeEditPart);
        UsageHelper.setUsed(10);
    }

    @Override
    protected Shape createTypeMarkerShape() {
        Ellipse eShape = new EllipseWithShape() {
            @Override
            protected void drawShape(Graphics graphics) {
                int w = bounds.width, h = bounds.height;
                // The arc's box extends past the figure, for w = h = 50 it is (12, -8, 56, 41);
                // sweeping 70 degrees counterclockwise from 190 draws only its lower-left part.
                graphics.drawArc((int) (0.24 * w), (int) (-0.16 * h), (int) (1.12 * w), (int) (0.82 * h), 190, 70);
            }
        };
        eShape.setForegroundColor(PARTSA_NODE_COLOR);
        eShape.setBackgroundColor(PARTSA_NODE_COLOR);

        return eShape;
    }
}
