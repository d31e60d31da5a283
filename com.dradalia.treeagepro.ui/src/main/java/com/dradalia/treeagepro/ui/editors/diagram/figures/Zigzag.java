/*
 * Marker shape drawn as two touching triangles along the middle of its bounds, one pointing up and
 * one pointing down. validate rebuilds both point lists from the current bounds, and primTranslate
 * moves them with the figure. fillShape fills both triangles and joins their outer ends with a
 * line.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.SWT;

/**
 *         Zigzag marker shape
 */
class Zigzag extends Shape {
    private final PointList zig = new PointList(3);
    private final PointList zag = new PointList(3);

    protected void fillShape(Graphics g) {
        g.fillPolygon(zig);
        g.fillPolygon(zag);
        g.drawLine(zig.getFirstPoint(), zag.getLastPoint());
    }

    protected void outlineShape(Graphics g) {
        g.setLineCap(SWT.CAP_ROUND);
        g.setLineJoin(SWT.JOIN_ROUND);

        g.drawPolyline(zig);
        g.drawPolyline(zag);
    }

    public void primTranslate(int dx, int dy) {
        super.primTranslate(dx, dy);

        zig.translate(dx, dy);
        zag.translate(dx, dy);
    }

    public void validate() {
        zig.removeAllPoints();
        zag.removeAllPoints();

        // Each triangle is two steps wide and one step high: width 24 with line width 4 gives step
        // 6 - 1 = 5 and starts at left + 2, so the shape ends at left + 22, leaving half a line at
        // each side.
        int step = getBounds().width / 4 - getLineWidth() / 4;
        Point start = getBounds().getLeft().getTranslated(getLineWidth() / 2, 0);

        zig.addPoint(start);
        // Point.translate changes start in place, so each point continues from the previous one
        // and zag begins where zig ended.
        zig.addPoint(start.translate(step, -step));
        zig.addPoint(start.translate(step, +step));

        zag.addPoint(start);
        zag.addPoint(start.translate(step, +step));
        zag.addPoint(start.translate(step, -step));
    }
}
