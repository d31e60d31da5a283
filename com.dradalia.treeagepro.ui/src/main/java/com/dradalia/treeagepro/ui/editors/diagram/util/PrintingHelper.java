package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.util.FontDataEx;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper.PageMargins;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Display;

/**
 * This class is responsible for managing the header and footer printing.
 */
public class PrintingHelper {
    /**
     * The header text.
     */
    private String header;

    /**
     * The footer text.
     */
    private String footer;

    /**
     * The header font.
     */
    private FontDataEx headerFont;

    /**
     * The footer font.
     */
    private FontDataEx footerFont;

    /**
     * The header alignment.
     */
    private int headerAlign = SWT.CENTER;

    /**
     * The footer alignment.
     */
    private int footerAlign = SWT.CENTER;

    /**
     * Constructor sets up the header/footer information if needed.
     *
     * @param configuration the configuration preferences.
     */
    public PrintingHelper(TreePreferences configuration) {
        // With no configuration, header and footer stay null and alignment stays centered. A
        // header or footer is set up only when its text key is present.
        if (configuration != null) {
            if (configuration.get("headerText") != null) {
                header = configuration.get("headerText");
                headerFont = new FontDataEx(configuration.get("fontHeader_1_0_0"));

                String align = configuration.get("alignHeader");
                // Any alignment other than left or right falls back to center.
                headerAlign = PrefConst.V_LEFT.equals(align) ? SWT.LEFT :
                        PrefConst.V_RIGHT.equals(align) ? SWT.RIGHT : SWT.CENTER;
            }

            if (configuration.get("footerText") != null) {
                footer = configuration.get("footerText");
                footerFont = new FontDataEx(configuration.get("fontFooter_1_0_0"));

                String align = configuration.get("alignFooter");
                footerAlign = PrefConst.V_LEFT.equals(align) ? SWT.LEFT :
                        PrefConst.V_RIGHT.equals(align) ? SWT.RIGHT : SWT.CENTER;
            }
        }
    }

    /**
     * Resets the margins to fit the header and footer in the clip area.
     *
     * @param gc            the graphics context.
     * @param margins       the current margins.
     * @param mapMode       the map mode being used.
     * @param addMargin     add an extra 20 pixels to the margins for padding; otherwise
     *                      the text height is converted from device units.
     * @return a new PageMargins with adjusted margins.
     */
    public PageMargins getMarginsClipPageHeaders(GC gc, PageMargins margins,
                                                 IMapMode mapMode, boolean addMargin) {
        Font oldFont = gc.getFont();

        // Works on a copy, so the caller's margins are left unchanged.
        final PageMargins newMargins = new PageMargins();
        newMargins.top = margins.top;
        newMargins.bottom = margins.bottom;
        newMargins.left = margins.left;
        newMargins.right = margins.right;

        // An empty header adds no margin here, but drawHeaderAndFooter still draws it because it
        // checks only for null.
        if (header != null && header.length() > 0) {
            Font headerMeasureFont = new Font(Display.getCurrent(), headerFont.getFontData());
            gc.setFont(headerMeasureFont);

            // With addMargin, the GC text height is added as is, plus 20 device pixels converted
            // to logical units. Otherwise the text height itself is converted.
            if (addMargin) {
                newMargins.top = newMargins.top +
                        gc.textExtent(header).y + mapMode.DPtoLP(20);
            } else {
                newMargins.top = newMargins.top +
                        mapMode.DPtoLP(gc.textExtent(header).y);
            }
            gc.setFont(oldFont);
            headerMeasureFont.dispose();
        }

        if (footer != null && footer.length() > 0) {
            Font footerMeasureFont = new Font(Display.getCurrent(), footerFont.getFontData());
            gc.setFont(footerMeasureFont);

            if (addMargin) {
                newMargins.bottom = newMargins.bottom +
                        gc.textExtent(footer).y + mapMode.DPtoLP(20);
            } else {
                newMargins.bottom = newMargins.bottom +
                        mapMode.DPtoLP(gc.textExtent(footer).y);
            }
            gc.setFont(oldFont);
            footerMeasureFont.dispose();
        }

        gc.setFont(oldFont);

        return newMargins;
    }

    /**
     * Draws the header and footer text. This assumes the margins have
     * already been adjusted using getMarginsClipPageHeaders() as well
     * as the clip rectangle.
     *
     * @param printer   the printer being used.
     * @param graphics  the draw2d graphics context.
     * @param gc        the graphics context.
     * @param font      the font to use.
     * @param ep        the editpart of the diagram.
     * @param mapMode   the map mode being used.
     */
    public void drawHeaderAndFooter(Printer printer, Graphics graphics, GC gc, Font font,
                                    DiagramEditPart ep, IMapMode mapMode) {
        Font oldFont = gc.getFont();

        // pushState and popState restore only the draw2d font and color. The GC font is saved and
        // restored separately.
        graphics.pushState();
        graphics.setFont(font);
        gc.setFont(font);

        Rectangle printerArea = new Rectangle(printer.getClientArea());
        // printerArea serves as the holder that getClip fills with the current clip.
        Rectangle clipArea = graphics.getClip(printerArea);

        if (header != null) {
            Font headerNewFont = null;
            if (headerFont != null) {
                headerNewFont = new Font(Display.getCurrent(), headerFont.getFontData());
                graphics.setFont(headerNewFont);
                gc.setFont(headerNewFont);

                graphics.setForegroundColor(headerFont.getColor());
            }

            // Text is measured in device units on the GC and converted to logical units before
            // positioning.
            drawLabel(printer, graphics, header, mapMode.DPtoLP(gc.textExtent(header).x),
                    mapMode.DPtoLP(gc.getFontMetrics().getHeight()), headerAlign,
                    clipArea, true, mapMode, ep);

            // Each header or footer font is disposed right after its label is drawn, because it is
            // created anew on every call.
            if (headerNewFont != null) {
                headerNewFont.dispose();
            }
        }

        if (footer != null) {
            Font footerNewFont = null;
            if (footerFont != null) {
                footerNewFont = new Font(Display.getCurrent(), footerFont.getFontData());
                graphics.setFont(footerNewFont);
                gc.setFont(footerNewFont);

                graphics.setForegroundColor(footerFont.getColor());
            }

            drawLabel(printer, graphics, footer, mapMode.DPtoLP(gc.textExtent(footer).x),
                    mapMode.DPtoLP(gc.getFontMetrics().getHeight()), footerAlign,
                    clipArea, false, mapMode, ep);

            if (footerNewFont != null) {
                footerNewFont.dispose();
            }
        }

        graphics.popState();
        gc.setFont(oldFont);
    }

    /**
     * Draws the header and footer text for the image. This assumes the margins have
     * already been adjusted using getMarginsClipPageHeaders() as well
     * as the clip rectangle.
     *
     * @param gc        the graphics context.
     * @param origin    original size.
     * @param scaled    scaled size of the image.
     */
    public void drawHeaderAndFooter(GC gc, Point origin, Point scaled) {
        Font oldFont = gc.getFont();

        if (header != null) {
            Font headerNewFont = null;
            if (headerFont != null) {
                // The font height follows the width ratio. Origin width 800 and scaled width 400
                // give 0.5, so a height of 12 becomes 6; the int cast truncates.
                double xScale = (double) scaled.x / (double) origin.x;
                int oldHeight = headerFont.getFontData().getHeight();
                int height = (int) (oldHeight * xScale);
                headerFont.getFontData().setHeight(height);
                headerNewFont = new Font(Display.getCurrent(), headerFont.getFontData());
                headerFont.getFontData().setHeight(oldHeight);
                gc.setFont(headerNewFont);
            }

            drawLabel(gc, header, gc.textExtent(header).x,
                    gc.getFontMetrics().getHeight(), headerAlign, true,
                    origin, scaled);

            if (headerNewFont != null) {
                headerNewFont.dispose();
            }
        }

        if (footer != null) {
            Font footerNewFont = null;
            if (footerFont != null) {
                double xScale = (double) scaled.x / (double) origin.x;
                int oldHeight = footerFont.getFontData().getHeight();
                int height = (int) (oldHeight * xScale);
                footerFont.getFontData().setHeight(height);
                footerNewFont = new Font(Display.getCurrent(), footerFont.getFontData());
                footerFont.getFontData().setHeight(oldHeight);
                gc.setFont(footerNewFont);
            }

            drawLabel(gc, footer, gc.textExtent(footer).x,
                    gc.getFontMetrics().getHeight(), footerAlign, false,
                    origin, scaled);

            if (footerNewFont != null) {
                footerNewFont.dispose();
            }
        }

        gc.setFont(oldFont);
    }

    /**
     * Draws a header or footer label by taking its alignment into consideration.
     *
     * @param printer   the printer being used.
     * @param graphics  the draw2d graphics.
     * @param label     the text to draw.
     * @param lineWidth the width of the text.
     * @param lineHeight the height of the text.
     * @param alignment the alignment of the text.
     * @param clip      the clip rectangle.
     * @param header    true if header, false if footer.
     * @param mapMode   the map mode being used.
     * @param ep        the editpart attached to the diagram.
     */
    private void drawLabel(Printer printer, Graphics graphics, String label, int lineWidth, int lineHeight,
                           int alignment, Rectangle clip, boolean header, IMapMode mapMode,
                           DiagramEditPart ep) {
        // Centered by default: clip width 1000 and text width 200 start the label 400 past the
        // clip's left edge. Left and right alignment add the preference margins.
        int labelStart = clip.x + (clip.width - lineWidth) / 2;

        DiagramGraphicalViewer util =
                (DiagramGraphicalViewer) ep.getViewer();
        IPreferenceStore store = util.getWorkspaceViewerPreferenceStore();

        PageMargins pageMargins = PageInfoHelper.getPageMargins(store, mapMode);

        if (alignment == SWT.LEFT) {
            labelStart = clip.x + pageMargins.left;
        } else if (alignment == SWT.RIGHT) {
            labelStart = clip.right() - lineWidth - pageMargins.right;
        }

        if (header) {
            graphics.drawText(label, labelStart, clip.y + pageMargins.top);
        } else {
            // The footer's baseline position is measured up from the clip bottom, minus the text
            // height and bottom margin.
            graphics.drawText(label, labelStart, clip.bottom() - lineHeight - pageMargins.bottom);
        }
    }

    private void drawLabel(GC gc, String label, int lineWidth, int lineHeight,
                           int alignment, boolean header, Point origin, Point scaled) {
        int labelStart = (scaled.x - lineWidth) / 2;
        // The image variant uses a fixed 20-pixel margin. For a right-aligned label, scaled width
        // 800 and text width 100 give a start of 680.
        int margin = 20;

        if (alignment == SWT.LEFT) {
            labelStart = margin;
        } else if (alignment == SWT.RIGHT) {
            labelStart = scaled.x - lineWidth - margin;
        }

        if (header) {
            gc.drawText(label, labelStart, margin);
        } else {
            gc.drawText(label, labelStart, scaled.y - lineHeight - margin);
        }
    }
}
