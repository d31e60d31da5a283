/*
 * Diagram figure for one node type. Its marker is an ellipse of DES_NODE_COLOR with a glyph drawn
 * inside, made of an open three-sided polyline and a half arc.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.usage.UsageHelper;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class DESNodeFigure extends TreeNodeFigure {

    private static final Color DES_NODE_COLOR = new Color(null, 150, 24, 70);

    public DESNodeFigure(TreeNodeEditPart nodeEditPart) {
        super(nodeEditPart);
        UsageHelper.setUsage(0, 1);
    }

    @Override
    protected Shape createTypeMarkerShape() {
        Shape eShape = new EllipseWithShape() {
            @Override
            protected void drawShape(Graphics graphics) {
                int w = getBounds().width;
                // Both coordinates scale with the width alone; for w = 40 the polyline runs
                // (20,10) → (14,10) → (14,29) → (20,29).
                graphics.drawPolyline(new PointList(new int[] {(int) (w * 0.5), (int) (w * 0.27), //right (top)
                    (int) (w * 0.35), (int) (w * 0.27), //top
                    (int) (w * 0.35), (int) (w * 0.73), //bottom
                    (int) (w * 0.5), (int) (w * 0.73) //right (bottom)
                }));

                // SWT angles run counterclockwise from 3 o'clock, so starting at 270 and sweeping
                // 180 draws the right half of the ellipse; for w = 40 the box is (12, 10, 14, 18).
                graphics.drawArc(new Rectangle((int) (w * 0.3), (int) (w * 0.27), (int) (w * 0.35), (int) (w * 0.46)),
                    270, 180);
            }
        };
        eShape.setForegroundColor(DES_NODE_COLOR);
        eShape.setBackgroundColor(DES_NODE_COLOR);

        return eShape;
    }
}
