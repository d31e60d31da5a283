/*
 * Draws BIRT page content onto an SWT GC, multiplying every layout coordinate and size by one
 * scale factor to get device units. Clipping nests through a stack of GraphicState: the
 * constructor saves the starting clip, each startClip pushes the current clip before setting a new
 * one, and each endClip pops and restores it, so startClip and endClip calls must pair up. Colors,
 * fonts and images are built from the GC's device on each draw call, and fonts and images are
 * disposed once drawn. The GC belongs to the caller and is shared across pages.
 */
package com.dradalia.treeagepro.ui.report.emitter.print.device;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Stack;

import org.eclipse.birt.report.engine.layout.emitter.IPage;
import org.eclipse.birt.report.engine.layout.pdf.font.FontInfo;
import org.eclipse.birt.report.engine.nLayout.area.style.TextStyle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class PrintPage implements IPage {

    private final GC gc;

    /**
     * The constructor always overwrites this default with the factor it is given.
     */
    private float scale = 1f;

    private final Stack<GraphicState> states = new Stack<GraphicState>();

    public PrintPage(final GC gc, float scale) {
        this.gc = gc;
        this.scale = scale;
        // Gives the stack a bottom entry holding the page's starting clip, so one unmatched
        // endClip restores it; a second unmatched endClip would throw EmptyStackException.
        saveState();
    }

    @Override
    public void startClip(int x, int y, int width, int height) {
        saveState();
        // The new rectangle replaces the current clip and is not intersected with it; with scale
        // 0.5, startClip(100, 200, 400, 300) clips to 50, 100, 200, 150.
        gc.setClipping(convertToPoint(x), convertToPoint(y), convertToPoint(width), convertToPoint(height));
    }

    @Override
    public void endClip() {
        // The popped entry holds the clip that was active before the matching startClip.
        final GraphicState state = states.pop();
        gc.setClipping(state.getClipping());
    }

    @Override
    public void dispose() {
    }

    @Override
    public void drawBackgroundColor(Color color, int posX, int posY, int width, int height) {
        // A null color fills white, through fromAWTColor.
        gc.setBackground(fromAWTColor(color));
        gc.fillRectangle(convertToPoint(posX), convertToPoint(posY), convertToPoint(width), convertToPoint(height));
    }

    @Override
    public void drawBackgroundImage(int x, int y, int width, int height, int imageWidth, int imageHeight, int repeat, String imageUrl, byte[] imageData,
            int offsetX, int offsetY)
            throws IOException {
    }

    @Override
    public void drawImage(String imageId, String extension, int imageX, int imageY, int height, int width, String helpText, Map params) throws Exception {

        // The image id is opened as a file path, and try-with-resources closes the stream even if
        // decoding fails.
        try (InputStream stream = Files.newInputStream(Paths.get(imageId))) {
            final ImageData data = new ImageData(stream);
            // The image is scaled to its converted size before drawing and disposed right after,
            // since it holds native resources.
            final Image image = new Image(gc.getDevice(), data.scaledTo(convertToPoint(width), convertToPoint(height)));
            gc.drawImage(image, convertToPoint(imageX), convertToPoint(imageY));
            image.dispose();
        }
    }

    @Override
    public void drawImage(String imageId, byte[] imageBytes, String extension, int imageX, int imageY, int height, int width, String helpText, Map params)
            throws Exception {

        // Same decode, scale, draw and dispose steps as the file-based overload, but reading from
        // the supplied bytes.
        final InputStream stream = new ByteArrayInputStream(imageBytes);
        final ImageData data = new ImageData(stream);
        final Image image = new Image(gc.getDevice(), data.scaledTo(convertToPoint(width), convertToPoint(height)));
        gc.drawImage(image, convertToPoint(imageX), convertToPoint(imageY));
        image.dispose();
    }

    @Override
    public void drawLine(int startX, int startY, int endX, int endY, int width, Color color, int lineStyle) {
        // Line style, color and width are set on the shared GC and stay set for later calls.
        gc.setLineStyle(toSWTLineStyle(lineStyle));
        gc.setForeground(fromAWTColor(color));
        gc.setLineWidth(convertToPoint(width));
        gc.drawLine(convertToPoint(startX), convertToPoint(startY), convertToPoint(endX), convertToPoint(endY));
    }

    @Override
    public void drawText(final String text, int x, int y, int width, int height, final TextStyle textStyles) {
        // The given point becomes the top-left corner of the drawn text.
        final int xPoint = convertToPoint(x);
        final int yPointFontHeight = convertToPoint(y);
        final int widthPoint = convertToPoint(width);
        final FontInfo fontInfo = textStyles.getFontInfo();
        int fontStyle = SWT.NORMAL;
        // Only style values 1 and 2 are mapped, to bold and italic; every other value draws in the
        // normal style.
        if (1 == fontInfo.getFontStyle()) {
            fontStyle = SWT.BOLD;
        } else if (2 == fontInfo.getFontStyle()) {
            fontStyle = SWT.ITALIC;
        }
        // Font height is the word height cut to an int and not run through the scale factor; the
        // font is swapped in only for this draw, then the previous font is restored and the new
        // one disposed.
        final Font font = new Font(gc.getDevice(), fontInfo.getFontName(), (int) fontInfo.getWordHeight(), fontStyle);
        final Font previousFont = gc.getFont();
        gc.setFont(font);
        gc.drawText(text, xPoint, yPointFontHeight);
        gc.setFont(previousFont);
        font.dispose();
        // The width stays in layout units here because drawDecorationLine converts it, while each
        // position below is converted before it is passed.
        int lineWidth = (int) fontInfo.getLineWidth();
        final Color color = textStyles.getColor();
        if (textStyles.isLinethrough()) {
            // Each decoration line is drawn at the text's top plus this scaled offset.
            int w = convertToPoint(fontInfo.getLineThroughPosition());
            drawDecorationLine(xPoint, yPointFontHeight, widthPoint, lineWidth, w, color);
        }
        if (textStyles.isOverline()) {
            int w = convertToPoint(fontInfo.getOverlinePosition());
            drawDecorationLine(xPoint, yPointFontHeight, widthPoint, lineWidth, w, color);
        }
        if (textStyles.isUnderline()) {
            int w = convertToPoint(fontInfo.getUnderlinePosition());
            drawDecorationLine(xPoint, yPointFontHeight, widthPoint, lineWidth, w, color);
        }
    }

    @Override
    public void showHelpText(String text, int x, int y, int width, int height) {
    }

    private void drawDecorationLine(int x, int y, int width, int lineWidth, int decorationLinePosition, Color color) {
        // Style 1 matches no case in toSWTLineStyle, so decoration lines are always solid.
        gc.setLineStyle(toSWTLineStyle(1));
        gc.setForeground(fromAWTColor(color));
        gc.setLineWidth(convertToPoint(lineWidth));
        // Spans the full text box width, from x to x plus width, at one height.
        gc.drawLine(x, y + decorationLinePosition, x + width, y + decorationLinePosition);
    }

    private void saveState() {
        final GraphicState state = new GraphicState();
        state.setClipping(gc.getClipping());
        states.push(state);
    }

    private int convertToPoint(int size) {
        // The product is truncated, not rounded: with scale 0.75, a size of 10 gives 7.5, which
        // becomes 7.
        return (int) (size * scale);
    }

    private org.eclipse.swt.graphics.Color fromAWTColor(Color color) {
        // Null maps to white.
        if (color == null) {
            return new org.eclipse.swt.graphics.Color(gc.getDevice(), 255, 255, 255);
        }
        return new org.eclipse.swt.graphics.Color(gc.getDevice(), color.getRed(), color.getGreen(), color.getBlue());
    }

    private int toSWTLineStyle(int lineStyle) {
        // Only 20 and 22 give dotted and dashed lines; every other value, listed or not, draws
        // solid.
        switch (lineStyle) {
        case 20:
            return SWT.LINE_DOT;

        case 21:
            return SWT.LINE_SOLID;

        case 22:
            return SWT.LINE_DASH;

        case 23:
            return SWT.LINE_SOLID;

        case 28:
            return SWT.LINE_SOLID;

        case 29:
            return SWT.LINE_SOLID;

        default:
            break;
        }
        return SWT.LINE_SOLID;
    }
}
