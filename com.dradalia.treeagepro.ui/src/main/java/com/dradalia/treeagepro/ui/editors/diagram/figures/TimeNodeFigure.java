/*
 * Supplies a tree node figure's type marker: a shape whose drawShape adds a two-segment polyline
 * meeting at the centre, scaled to the shape's width and painted in one dark green for both
 * foreground and background. The constructor records a usage through UsageHelper after the
 * superclass setup.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.usage.UsageHelper;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.graphics.Color;

public class TimeNodeFigure extends TreeNodeFigure {

    private static final Color TIME_NODE_COLOR = new Color(null, 21, 124, 70);

    public TimeNodeFigure(TreeNodeEditPart editPart) {
        super(editPart);
        UsageHelper.setUsage(0, 1);
    }

    @Override
    protected Shape createTypeMarkerShape() {

        Shape timeShape = new EllipseWithShape() {
            @Override
            protected void drawShape(Graphics g) {
                // Only the width is read, so both x and y scale with it; with width 20 the points
                // are (10,4), (10,10) and (14,14).
                int center = getBounds().width;
                g.drawPolyline(new PointList(new int[] {
                        center / 2, (int) (center * 0.2),
                        center / 2, center / 2,
                        (int) (center * 0.7), (int) (center * 0.7)}));
            }
        };
        timeShape.setForegroundColor(TIME_NODE_COLOR);
        timeShape.setBackgroundColor(TIME_NODE_COLOR);
        return timeShape;
    }
}
