package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.internal.l10n.Draw2dUIPluginImages;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * LineBorder that keeps room on the right and bottom for a drop shadow. The shadow is built from
 * five alpha masks and tinted with the figure's foreground color.
 */
public class RectangularDropShadowLineBorder extends LineBorder {

    //========================================================================================
    // Member Variable(s)
    //========================================================================================

    private static final ImageData alpha_ilb = Draw2dUIPluginImages.DESC_LEFT_BOTTOM.getImageData();
    /**
     * The masks are loaded once, when the class is initialised. Shadow width comes from alpha_ir
     * and shadow height from alpha_ib, so changing those images changes the insets.
     */
    private static final ImageData alpha_irb = Draw2dUIPluginImages.DESC_RIGHT_BOTTOM.getImageData();
    private static final ImageData alpha_ir = Draw2dUIPluginImages.DESC_RIGHT.getImageData();
    private static final ImageData alpha_itr = Draw2dUIPluginImages.DESC_TOP_RIGHT.getImageData();
    private static final ImageData alpha_ib = Draw2dUIPluginImages.DESC_BOTTOM.getImageData();

    //========================================================================================
    // API
    //========================================================================================

    /**
     * Return the insets this border will paint. Overridden to include the
     * shadow dimensions.
     *
     * @return the insets of the border
     */

    @Override
    public Insets getInsets(final IFigure figure) {
        // The border width is applied on all four sides, and the shadow is added on the bottom and
        // right only. Shadow sizes are device pixels, so they go through the map mode before being
        // added to logical insets.
        final Insets insets = new Insets(getWidth());
        final IMapMode mm = MapModeUtil.getMapMode(figure);
        insets.bottom += mm.DPtoLP(getShadowHeight());
        insets.right += mm.DPtoLP(getShadowWidth());
        return insets;
    }

    /**
     * This method determines if a shadow should be drawn or not based on the
     * size of the figure. This figure is different from the graphics because
     * the graphics might have been clipped.
     *
     * @param figure figure to use to determie if the shadow can be drawn
     * @return boolean to indocate whether or not a shadow should be drawn.
     */
    protected boolean shouldDrawShadow(final IFigure figure) {
        final Rectangle bounds = figure.getBounds();
        // The figure must be at least twice the shadow size in both directions. Anything smaller
        // gets the plain line border from paintLineBorder.
        final IMapMode mm = MapModeUtil.getMapMode(figure);
        return bounds.width >= mm.DPtoLP(getShadowWidth()) * 2 && bounds.height >= mm.DPtoLP(getShadowHeight()) * 2;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    private void paintLineBorder(final IFigure figure, final Graphics graphics, final Insets insets) {

        if (getWidth() > 0) {
            tempRect.setBounds(this.getPaintRectangle(figure, insets));
            // Shrinking by half the line width keeps the centred stroke inside the rectangle. For
            // example, width 3 shrinks by 1 on each side.
            tempRect.shrink(getWidth() / 2, getWidth() / 2);
            graphics.setLineWidth(getWidth());
            graphics.setLineStyle(Graphics.LINE_SOLID); // draw2d 3.2's LineBorder has no style: solid
            if (getColor() != null) {
                graphics.setForegroundColor(getColor());
            }
            graphics.drawRectangle(tempRect); // Draw the line border
        }
    }

    private void paintDropShadowBorder(final IFigure figure, final Graphics graphics, final Insets insets,
            final Rectangle r) {
        // The shadow is drawn before the outline so the outline paints over it.
        drawShadow(figure, graphics, r);
        final IMapMode mm = MapModeUtil.getMapMode(figure);
        if (getWidth() > 0) {
            tempRect.setBounds(this.getPaintRectangle(figure, insets));
            // The shadow strip is taken off the paint rectangle so the outline frames the figure
            // area and not the shadow.
            tempRect.width -= mm.DPtoLP(getShadowWidth());
            tempRect.height -= mm.DPtoLP(getShadowHeight());
            tempRect.shrink(getWidth() / 2, getWidth() / 2);
            graphics.setLineWidth(getWidth());
            graphics.setLineStyle(Graphics.LINE_SOLID); // draw2d 3.2's LineBorder has no style: solid

            // set foreground color
            if (getColor() != null) {
                graphics.setForegroundColor(getColor());
            } else {
                graphics.setForegroundColor(figure.getForegroundColor());
            }

            graphics.drawRectangle(tempRect);
        }
    }

    /**
     * Paint the border
     *
     * @param figure figure to paint
     * @param graphics graphisc
     * @param insets size of the insets
     */

    @Override
    public void paint(final IFigure figure, final Graphics graphics, final Insets insets) {
        final Rectangle recFigure = new Rectangle(figure.getBounds());
        // Draw the shadow only if the figure is big anough to afford a shadow
        if (shouldDrawShadow(figure)) {
            paintDropShadowBorder(figure, graphics, insets, recFigure);
        } else {
            paintLineBorder(figure, graphics, insets);
        }
    }

    /**
     * This method returns the actual shadow width that will be drawn.
     *
     * @return a <code>int</code> indicating the shadow width
     */
    private static int getShadowWidth() {
        return alpha_ir.width;

    }

    /**
     * This method returns the actual shadow height that will be drawn.
     *
     * @return a <code>int</code> indicating the shadow height
     */
    private static int getShadowHeight() {
        return alpha_ib.height;
    }

    /**
     * This method draws the righ-bottom shadows on the figure
     *
     * @param figure
     * @param graphics
     * @param r
     */

    private static void drawShadow(final IFigure figure, final Graphics graphics, final Rectangle r) {

        // The bottom strip starts after the left-bottom corner and the right strip starts below
        // the top-right corner, so the five pieces tile without overlapping.
        drawBottomLeftShadow(figure, graphics, r);

        // draw the rest of the bottom
        drawBottomShadow(figure, graphics, r);

        drawBottomRightShadow(figure, graphics, r);

        drawRightShadow(figure, graphics, r);

        drawTopRightShadow(figure, graphics, r);

    }

    private static void drawTopRightShadow(final IFigure figure, final Graphics graphics, final Rectangle r) {

        // draw the top right corner
        final ImageData toprightimgdata = alpha_itr;
        final Dimension toprightpreferredSize = new Dimension(toprightimgdata.width, toprightimgdata.height);
        final Image toprightimage = createImageFromAlpha(figure, toprightimgdata, toprightpreferredSize);
        // The corner is placed the shadow width in from the right edge, inside the space getInsets
        // reserved.
        graphics.drawImage(
                toprightimage,
                new Point(r.getRight().x - MapModeUtil.getMapMode(figure).DPtoLP(alpha_ir.width),
                        r.getTop().y));
        // A new SWT image is created on every paint, so it is disposed straight after drawing.
        toprightimage.dispose();

    }

    /**
     * The right strip spans the height between the top-right and bottom-right corners, and is
     * never less than 1 pixel. For example, a height of 100 device pixels with 6-pixel corners
     * gives 88.
     */
    private static void drawRightShadow(final IFigure figure, final Graphics graphics, final Rectangle r) {

        // draw the right
        final int right_height =
                Math.max(MapModeUtil.getMapMode(figure).LPtoDP(r.height) - alpha_itr.height - alpha_irb.height, 1);
        final Dimension rightpreferredSize = new Dimension(alpha_ir.width, right_height);
        final Image rightimage = createImageFromAlpha(figure, alpha_ir, rightpreferredSize);
        graphics.drawImage(rightimage, new Point(r.getRight().x - MapModeUtil.getMapMode(figure) // sub desired
                                                 // width here
                .DPtoLP(alpha_ir.width), r.getTop().y
                + MapModeUtil.getMapMode(figure).DPtoLP(alpha_itr.height)));
        rightimage.dispose();

    }

    private static void drawBottomRightShadow(final IFigure figure, final Graphics graphics, final Rectangle r) {

        // draw the right bottom corner
        final ImageData rbimgdata = alpha_irb;
        final Dimension rbpreferredSize = new Dimension(rbimgdata.width, rbimgdata.height);
        final Image rbimage = createImageFromAlpha(figure, rbimgdata, rbpreferredSize);
        graphics.drawImage(rbimage,
                new Point(r.getRight().x - MapModeUtil.getMapMode(figure)
                        // sub desired
                        // width here
                        .DPtoLP(alpha_ir.width), r.getBottom().y
                        - MapModeUtil.getMapMode(figure).DPtoLP(alpha_ib.height)));
        rbimage.dispose();

    }

    /**
     * The bottom strip spans the width between the left-bottom and right-bottom corners, and is
     * never less than 1 pixel.
     */
    private static void drawBottomShadow(final IFigure figure, final Graphics graphics, final Rectangle r) {

        // draw the rest of the bottom
        final int bottom_width =
                Math.max(MapModeUtil.getMapMode(figure).LPtoDP(r.width) - alpha_ilb.width - alpha_irb.width, 1);
        final Dimension bottompreferredSize = new Dimension(bottom_width, alpha_ib.height);
        final Image bottomimage = createImageFromAlpha(figure, alpha_ib, bottompreferredSize);
        graphics.drawImage(bottomimage, new Point(r.getLeft().x
                + MapModeUtil.getMapMode(figure).DPtoLP(alpha_ilb.width), r.getBottom().y
                - MapModeUtil.getMapMode(figure).DPtoLP(alpha_ib.height)));
        bottomimage.dispose();

    }

    private static void drawBottomLeftShadow(final IFigure figure, final Graphics graphics, final Rectangle r) {

        // draw the left bottom corner
        final ImageData lbimgdata = alpha_ilb;
        final Dimension preferredSize = new Dimension(lbimgdata.width, lbimgdata.height);
        final Image lbimage = createImageFromAlpha(figure, lbimgdata, preferredSize);
        graphics.drawImage(lbimage, new Point(r.getLeft().x, r.getBottom().y
                - MapModeUtil.getMapMode(figure).DPtoLP(alpha_ib.height)));
        lbimage.dispose();
    }

    /**
     * Returns an image filled with the figure's foreground color, using the mask's blue channel as
     * alpha. The mask is stretched to preferredSize first. Callers own the returned image and must
     * dispose it.
     */
    private static Image createImageFromAlpha(final IFigure figure, final ImageData origData,
            final Dimension preferredSize) {

        final Color color = figure.getForegroundColor();
        boolean requireResizing = false;
        ImageData imgdata = origData;
        if (origData.width != preferredSize.width || origData.height != preferredSize.height) {
            requireResizing = true;
        }
        if (requireResizing) {
            final ImageData temp =
                    new ImageData(((preferredSize.width + 3) / 4) * 4, preferredSize.height, 32, origData.palette);
            final Image tempImg = new Image(null, temp);
            final GC gc = new GC(tempImg);
             final Image origImg = new Image(null, origData);
            // The original mask is stretched across the whole padded width, including the extra
            // columns.
            gc.drawImage(origImg, 0, 0, origData.width, origData.height, 0, 0, temp.width,
                    temp.height);
            // clear the unwanted area
            final int toclear = temp.width - preferredSize.width;
            if (toclear > 0) {
                gc.setForeground(ColorConstants.black);
                gc.setBackground(ColorConstants.black);
                // The padding columns are painted black. Blue 0 becomes alpha 0, so they draw
                // fully transparent.
                gc.fillRectangle(temp.width - toclear, 0, toclear, temp.height);
            }
            imgdata = tempImg.getImageData();
            tempImg.dispose();
            origImg.dispose();
            gc.dispose();
        }
        // The color image is a solid fill, so only the alpha values carry the shadow shape.
        final Image newImg = new Image(Display.getDefault(), imgdata.width, imgdata.height);
        final GC newgc = new GC(newImg);
        newgc.setForeground(color);
        newgc.setBackground(color);
        newgc.fillRectangle(0, 0, imgdata.width, imgdata.height);
        newgc.dispose();
        final ImageData newImgData = newImg.getImageData();
        newImg.dispose();
        final byte[] alphas = new byte[imgdata.width * imgdata.height];
        for (int y = 0; y < imgdata.height; y++) {
            for (int x = 0; x < imgdata.width; x++) {
                // Only the blue component of each mask pixel is read as the alpha value.
                alphas[y * imgdata.width + x] =
                        (byte) imgdata.palette.getRGB(imgdata.getPixel(x, y)).blue;
            }
        }
        for (int y = 0; y < imgdata.height; y++) {
            // Alphas are written one row at a time, and each row is read from its own offset in
            // the flat array.
            newImgData.setAlphas(0, y, imgdata.width, alphas, y * imgdata.width);
        }
        return new Image(null, newImgData);
    }
}
