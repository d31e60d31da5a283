/*
 * Stand-in for BIRT's SWT chart device renderer (org.eclipse.birt.chart.device.swt, not served from Maven Central):
 * the device "dv.SWT" draws a chart on the SWT GC given as its graphics context. BIRT's own PNG renderer draws the
 * chart into an image the size of the GC's clipping; the image is then drawn on the GC.
 */
package org.eclipse.birt.chart.device.swt;

import java.awt.image.BufferedImage;

import org.eclipse.birt.chart.device.image.PngRendererImpl;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;

/** Chart device renderer drawing on an SWT GC (the {@link #GRAPHICS_CONTEXT} property) through the PNG device. */
public class SwtRendererImpl extends PngRendererImpl {

    private GC gc;

    private BufferedImage image;

    private Rectangle area;

    @Override
    public void setProperty(String key, Object value) {
        if (GRAPHICS_CONTEXT.equals(key) && value instanceof GC swtGc) {
            gc = swtGc;
        } else {
            super.setProperty(key, value);
        }
    }

    /** Gives the PNG device an image of the GC's drawable area to draw into. */
    @Override
    public void before() throws ChartException {
        if (gc != null) {
            area = gc.getClipping();
            image = new BufferedImage(Math.max(area.width, 1), Math.max(area.height, 1), BufferedImage.TYPE_INT_ARGB);
            super.setProperty(CACHED_IMAGE, image);
        }
        super.before();
    }

    /** Draws the finished image on the GC, keeping what the GC holds where the chart is transparent. */
    @Override
    public void after() throws ChartException {
        super.after();
        if (gc == null || image == null) return;
        int w = image.getWidth();
        int h = image.getHeight();
        ImageData data = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        int[] argb = new int[w];
        byte[] alpha = new byte[w];
        for (int y = 0; y < h; y++) {
            image.getRGB(0, y, w, 1, argb, 0, w);
            for (int x = 0; x < w; x++) alpha[x] = (byte) (argb[x] >>> 24);
            data.setPixels(0, y, w, argb, 0);
            data.setAlphas(0, y, w, alpha, 0);
        }
        Image swtImage = new Image(gc.getDevice(), data);
        try {
            gc.drawImage(swtImage, area.x, area.y);
        } finally {
            swtImage.dispose();
            image.flush();
            image = null;
        }
    }
}
