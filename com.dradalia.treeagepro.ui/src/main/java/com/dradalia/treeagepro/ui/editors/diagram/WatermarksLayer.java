/*
 * Paints translucent light grey text across the layer in rows, switching between two strings along
 * each row. Text widths come from the font's average character width and are divided by the
 * map-mode scale, so spacing stays in logical diagram units at any zoom.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode.DiagramMapModeUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Paints a repeating watermark text over the canvas.
 */
public final class WatermarksLayer extends FreeformLayer {

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
        final int size = 20;

        String demoString = "DradaLia evaluation";
        String eduString = "Not for publication";
        graphics.setFont(DradaLiaResourceRegistry.getFont(null, "Arial", size, SWT.NONE));
        graphics.setForegroundColor(new Color(211, 211, 211));
        // An alpha of 85 out of 255 keeps the text faint over the diagram.
        graphics.setAlpha(85);

        double scale = 1;

        if (graphics instanceof MapModeGraphics) {
            MapModeGraphics mme = (MapModeGraphics) graphics;
            scale = DiagramMapModeUtil.getScale(mme.getMapMode());
        }

        // Estimated width per string: average character width times length times 1.4, converted to
        // logical units. Example: scale 1, average width 8, 19 characters gives 212.8.
        double sw = graphics.getFontMetrics().getAverageCharacterWidth() * demoString.length() * 1.4 / scale;
        double eduSw = graphics.getFontMetrics().getAverageCharacterWidth() * eduString.length() * 1.4 / scale;

        // Row pitch is twice the font size; at scale 1 with size 20 that is 40.
        double sh = size * 2 / scale;
        Rectangle bounds = getBounds();

        int gy = (int) (2.0 / scale);

        // Rows alternate their horizontal offset; texts alternate within a row
        for (int j = 0;; j++) {
            // Odd rows start half a demo-string width further left; with sw 212.8, sx = (int)(5 -
            // 106.4) = -101.
            int sx = (int) (5.0 / scale);
            if (j % 2 == 1) {
                sx -= sw / 2;
            }
            for (int i = 0;; i++) {
                String s = i % 2 == 0 ? demoString : eduString;

                graphics.drawText(s, sx, gy);

                sx += i % 2 == 0 ? sw : eduSw;
                // The check comes after drawing, so each row draws at least one string, even on an
                // empty layer.
                if (sx >= bounds.width) {
                    break;
                }
            }
            // The compound assignment truncates to int on each row, so at scale 1 rows fall at 2,
            // 42, 82 and so on.
            gy += sh;
            if (gy >= bounds.height) {
                break;
            }
        }
    }
}
