/*
 * Diagram figure for one node type. Its marker is a grey ellipse with an arrow pointing right,
 * drawn as a horizontal shaft plus a two-segment head that meets at the shaft's tip.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.usage.UsageHelper;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.graphics.Color;

public class EntryNodeFigure extends TreeNodeFigure {

    private static final Color ENTRY_NODE_COLOR = new Color(null, 140, 140, 140);

    public EntryNodeFigure(TreeNodeEditPart nodeEditPart) {
        super(nodeEditPart);
        UsageHelper.setUsed(8);
    }

    @Override
    protected Shape createTypeMarkerShape() {
        Ellipse eShape = new EllipseWithShape() {
            @Override
            protected void drawShape(Graphics graphics) {
                // Heights also come from the width, so for w = 40 the shaft goes from (8,20) to
                // (32,20) and the head is (24,13) → (32,20) → (24,26).
                int w = bounds.width;

                graphics.drawPolyline(new PointList(new int[] {
                        (int) (w * 0.2), w / 2, //edge
                        (int) (w * 0.8), w / 2, //tip
                }));

                graphics.drawPolyline(new PointList(new int[] {
                        (int) (w * 0.6), (int) (w * 0.33), //edge
                        (int) (w * 0.8), w / 2, //tip
                        (int) (w * 0.6), (int) (w * 0.67) //edge
                }));
            }
        };
        eShape.setForegroundColor(ENTRY_NODE_COLOR);
        eShape.setBackgroundColor(ENTRY_NODE_COLOR);

        return eShape;
    }
}
