/*
 * Draws a right triangle over the upper-right half of the figure's bounds, keeping its three
 * corner points in a list that validate rebuilds from the bounds and primTranslate shifts when the
 * figure moves.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.PointList;

class Triangle extends Shape {

    private PointList corners = new PointList(3);

    @Override
    protected void fillShape(Graphics graphics) {
        graphics.fillPolygon(corners);
    }

    @Override
    protected void outlineShape(Graphics graphics) {
        graphics.drawPolygon(corners);
    }

    @Override
    public void primTranslate(int dx, int dy) {
        super.primTranslate(dx, dy);
        // Moving the cached points with the figure keeps the polygon in place after a move, before
        // validate runs again.
        corners.translate(dx, dy);
    }

    @Override
    public void validate() {
        corners.removeAllPoints();
        corners.addPoint(getBounds().getTopLeft());
        // The right and bottom edges of draw2d bounds lie one pixel past the figure, so x and y
        // are pulled in by one to keep the outline inside.
        corners.addPoint(getBounds().getTopRight().translate(-1, 0));
        corners.addPoint(getBounds().getBottomRight().translate(-1, -1));
    }
}
