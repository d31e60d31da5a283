/*
 * Prints a diagram through SWT, first writing the printer's physical page size into the preference
 * store, then scaling the figure's content bounds to fit the chosen page grid. doPrintDiagram
 * stores the page size and computes pageBounds before the superclass runs, and printToPages reads
 * that field afterwards. Each page is drawn with margins shrunk for headers, and headers and
 * footers are drawn by the PrintingHelper. setPrintingHelper must be called before printing,
 * because drawPage and drawHeaderAndFooter dereference the helper without a null check.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.util.PrintingHelper;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gmf.runtime.common.ui.util.DisplayUtils;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper;
import org.eclipse.gmf.runtime.diagram.ui.printing.internal.util.PrintHelperUtil;
import org.eclipse.gmf.runtime.diagram.ui.printing.internal.util.SWTDiagramPrinter;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrappingLabel;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.text.TextFlowEx;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class EnhancedRenderedDiagramPrinter extends SWTDiagramPrinter {

	private PrintingHelper printingHelper;
	private Point pageBounds;

	public EnhancedRenderedDiagramPrinter(PreferencesHint currentPreferencesHint, IMapMode mapMode) {
		super(currentPreferencesHint, mapMode);
	}

	public void setPrintingHelper(PrintingHelper printingHelper) {
		this.printingHelper = printingHelper;
	}

	@Override
	protected void doPrintDiagram(DiagramEditPart diagramEditPart, boolean printAll, IPreferenceStore preferenceStore) {
		// Page size in map-mode units; the result used by printToPages is the one recomputed after
		// the preferences below are rewritten.
		pageBounds = PageInfoHelper.getPageSize(preferenceStore, getMapMode());

		// ENFORCE PRINTER MARGINS IF NECESSARY
		Rectangle bounds = printer.getBounds(); // pixels
		// Printable area in inches from printer pixels and DPI; for example, 4800 x 6600 pixels at
		// 600 DPI gives 8 x 11.
		double width = (double)bounds.width / printer.getDPI().x;
		double height = (double)bounds.height / printer.getDPI().y;
		boolean isLandscape = preferenceStore.getBoolean("print.useLandscape");
		// Width and height are swapped for landscape, so the 8 x 11 case is stored as width 11 and
		// height 8; these values overwrite the stored preferences.
		preferenceStore.setValue("print.page.width", isLandscape ? height : width);
		preferenceStore.setValue("print.page.height", isLandscape ? width : height);

		// RECALCULATE PAGE SIZE
		pageBounds = PageInfoHelper.getPageSize(preferenceStore, getMapMode());

		// DO PRINTING
		super.doPrintDiagram(diagramEditPart, printAll, preferenceStore);
	}

	/**
	 * Rounds up, except below 1: 2.5 gives 3 and 2.0 gives 2, but 0.5 gives 0, which printToPages
	 * later raises to 1.
	 */
	private int maxround(double db) {
		int ret = (int)db;
		if((ret % db) > 0.0) ret += 1;
		return ret;
	}

	@Override
	protected void printToPages(DiagramEditPart diagramEditPart, boolean printAll, IPreferenceStore preferenceStore) {
		PrintHelperUtil.getPageBreakBounds(diagramEditPart, printAll);
		PageInfoHelper.PageMargins margins = PageInfoHelper.getPageMargins(preferenceStore, getMapMode());
		org.eclipse.draw2d.geometry.Rectangle diagramBounds = getBounds(diagramEditPart.getFigure());

		float pagePixels = columns * pageBounds.x;
		float pageHeight = rows * pageBounds.y;
		float modelWidth = diagramBounds.width;
		float modelHeight = diagramBounds.height;

		// Fits the content into the page grid on both axes. For example, 2 columns of 1000 over a
		// width of 4000 gives 0.5, and 1 row of 800 over a height of 1000 gives 0.8, so the scale
		// is 0.5.
		userScale = Math.min(pagePixels / modelWidth, pageHeight / modelHeight);
		// The grid is then trimmed to the pages the scaled content fills: 4000 * 0.5 / 1000 keeps
		// 2 columns, and 0.625 becomes 0 and is clamped to 1 row.
		if (columns > 1 || rows > 1) {
			int cols = maxround(modelWidth * userScale / pageBounds.x);
			int pageRows = maxround(modelHeight * userScale / pageBounds.y);
			columns = (cols < 1) ? 1 : cols;
			rows = (pageRows < 1) ? 1 : pageRows;
		}

		// Shifts the content's top-left corner to the page origin at the chosen scale.
		translated = new org.eclipse.swt.graphics.Point(
				(int)(-diagramBounds.x * userScale),
				(int)(-diagramBounds.y * userScale));

		adjustMargins(margins, userScale, getPrinterOffset());

		// The display GC and the printer font are released in the finally block, including on the
		// early returns.
		GC gc = new GC(DisplayUtils.getDisplay());
		graphics.setAntialias(SWT.ON);
		graphics.setTextAntialias(SWT.ON);

		FontData fontData = JFaceResources.getDefaultFont().getFontData()[0];
		Font font = new Font(printer, fontData);
		int row = 1;
		int page = 1;
		int maxRowPrint = 0;
		int maxPagePrint = 0;
		// Without a page range, maxRowPrint stays 0, which no row reaches, so the whole grid
		// prints.
		if(printRangePageSelection) {
			row = calculateRowFromPage(pageFrom, columns);
			page = calculateColumnFromPage(pageFrom, columns, row);
			maxRowPrint = calculateRowFromPage(pageTo, columns);
			maxPagePrint = calculateColumnFromPage(pageTo, columns, maxRowPrint);
		}

		try {
			for(; row <= rows; row++) {
				for(; page <= columns; page++) {
					printer.startPage();
					drawPage(gc, diagramEditPart, preferenceStore, diagramBounds, margins, font, row, page);
					printer.endPage();
					// Stops right after the last page of the selected range.
					if(row == maxRowPrint && page == maxPagePrint && printRangePageSelection) {
						return;
					}
				}
				if(row == maxRowPrint && page == maxPagePrint && printRangePageSelection) {
					return;
				}
				// The first row may begin mid-row at pageFrom's column; later rows restart at
				// column 1.
				page = 1;
			}
		} finally {
			font.dispose();
			gc.dispose();
		}

	}

	@Override
	protected void drawPage(GC gc, DiagramEditPart diagramEditPart, IPreferenceStore preferenceStore, org.eclipse.draw2d.geometry.Rectangle diagramBounds, PageInfoHelper.PageMargins margins, Font font, int row, int page) {
		GC displayGc = new GC(DisplayUtils.getDisplay());

		// Margins are enlarged to leave room for headers, measured with a short-lived display GC
		// that is disposed before drawing.
		PageInfoHelper.PageMargins marginsClipPageHeaders = printingHelper.getMarginsClipPageHeaders(displayGc, margins, getMapMode(), false);
		displayGc.dispose();

		super.drawPage(gc, diagramEditPart, preferenceStore, diagramBounds, marginsClipPageHeaders, font, row, page);
	}

	@Override
	protected void drawHeaderAndFooter(GC gc, DiagramEditPart diagramEditPart, org.eclipse.draw2d.geometry.Rectangle modelRect, Font font, int row, int page) {
		// modelRect, row and page are not passed on, so the helper draws from the printer,
		// graphics, GC, font, edit part and map mode only.
		printingHelper.drawHeaderAndFooter(printer, graphics, gc, font, diagramEditPart, getMapMode());
	}

	/**
	 * Content bounds: the union of the descendants' bounds, where a figure of another type with no
	 * children yields a new empty Rectangle.
	 */
	private org.eclipse.draw2d.geometry.Rectangle getBounds(IFigure figure) {
		org.eclipse.draw2d.geometry.Rectangle rect = new org.eclipse.draw2d.geometry.Rectangle();
		if (!figure.getChildren().isEmpty()) {
			for (IFigure child : (List<IFigure>)figure.getChildren()) {
				rect.union(getBounds(child));
			}
		}
		// For these three types the figure's own bounds replace the union built from its children.
		if(figure instanceof TreeNodeFigure ||
				figure instanceof TextFlowEx ||
				figure instanceof WrappingLabel)
			rect = figure.getBounds();
		return rect;
	}

}
