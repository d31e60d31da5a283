/*
 * Draws an influence arc whose look depends on its model: gray arcs become dashed light gray and
 * all others solid black, set just before the inherited outline drawing.
 */
package com.dradalia.treeagepro.indx.editor.figure;

import com.dradalia.treeagepro.diagram.editor.fugure.ConnectionFigure;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.indx.model.InfluenceArc;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;

public class InfluenceArcFigure extends ConnectionFigure {
    /**
     * Integer division makes this a 7-pixel dash followed by a 5-pixel gap.
     */
    private static final int[] LINE_DASH = new int[]{15 / 2, 10 / 2};
    private final ConnectionView arc;

    public InfluenceArcFigure(ConnectionView arc) {
        this.arc = arc;
    }

    @Override
    protected void outlineShape(Graphics g) {
        // The connection must be an InfluenceArc, or this cast fails during painting.
        if (((InfluenceArc) arc.getConnection()).isGray()) {
            g.setLineStyle(Graphics.LINE_CUSTOM);
            g.setLineDash(LINE_DASH);
            setForegroundColor(ColorConstants.lightGray);
        } else {
            g.setLineStyle(Graphics.LINE_SOLID);
            setForegroundColor(ColorConstants.black);
        }
        super.outlineShape(g);
    }
}
