// Stand-in for GMF's SWTDiagramPrinter: prints diagrams on an SWT printer: each diagram's printable layers are painted over as many pages
// as the scale (a percentage, or fitting the given columns x rows of pages) needs, inside the page margins; pages, margins and figures
// are in the map mode's logical units, painted through map-mode graphics
package org.eclipse.gmf.runtime.diagram.ui.printing.internal.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gmf.runtime.common.ui.util.DisplayUtils;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.PrinterGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.printing.Printer;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SWTDiagramPrinter implements Runnable {
	protected final PreferencesHint preferencesHint;
	private final IMapMode mapMode;
	protected Printer printer;
	protected Graphics graphics;
	protected GC gc;
	protected List diagrams = new ArrayList();
	protected Point display_dpi = new Point(96, 96);
	protected boolean isScaledPercent;
	protected boolean fitToPage;
	protected int columns = 1;
	protected int rows = 1;
	protected int pages = 1;
	protected float userScale = 1;
	protected Point translated = new Point(0, 0);
	protected boolean printRangePageSelection;
	protected int pageFrom = 1;
	protected int pageTo = 1;

	public SWTDiagramPrinter(PreferencesHint preferencesHint, IMapMode mapMode) {
		this.preferencesHint = preferencesHint;
		this.mapMode = mapMode;
	}

	protected IMapMode getMapMode() {
		return mapMode;
	}

	public void setPrinter(Printer printer) {
		this.printer = printer;
	}

	public void setDiagrams(List diagrams) {
		this.diagrams = diagrams;
	}

	public void setDisplayDPI(Point dpi) {
		this.display_dpi = dpi;
	}

	public void setColumns(int columns) {
		this.columns = Math.max(1, columns);
	}

	public void setRows(int rows) {
		this.rows = Math.max(1, rows);
	}

	public void setFitToPage(boolean fitToPage) {
		this.fitToPage = fitToPage;
	}

	public void setScaledPercent(int percent) {
		isScaledPercent = true;
		userScale = percent / 100f;
	}

	public void setPrintRangePageSelection(boolean selection) {
		printRangePageSelection = selection;
	}

	public void setPrintRangePages(int from, int to) {
		pageFrom = from;
		pageTo = to;
	}

	@Override
	public void run() {
		if (printer == null || !printer.startJob("Diagram")) {
			return;
		}
		try {
			gc = new GC(printer);
			SWTGraphics swt = new SWTGraphics(gc);
			PrinterGraphics printerGraphics = new PrinterGraphics(swt, printer, true);
			graphics = new MapModeGraphics(printerGraphics, mapMode);
			for (Object o : diagrams) {
				DiagramEditPart part = findDiagramEditPart((Diagram) o);
				if (part != null) {
					IPreferenceStore store = part.getViewer() instanceof DiagramGraphicalViewer v ? v.getWorkspaceViewerPreferenceStore()
							: new PreferenceStore();
					doPrintDiagram(part, false, store);
				}
			}
			graphics.dispose();
			printerGraphics.dispose();
			swt.dispose();
			gc.dispose();
		} finally {
			printer.endJob();
		}
	}

	/** The edit part of the diagram in an open editor. */
	protected DiagramEditPart findDiagramEditPart(Diagram diagram) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page != null) {
			for (IEditorReference ref : page.getEditorReferences()) {
				if (ref.getEditor(false) instanceof IDiagramWorkbenchPart part && part.getDiagram() == diagram) {
					return part.getDiagramEditPart();
				}
			}
		}
		return null;
	}

	protected void doPrintDiagram(DiagramEditPart diagramEditPart, boolean printAll, IPreferenceStore preferenceStore) {
		printToPages(diagramEditPart, printAll, preferenceStore);
	}

	protected void printToPages(DiagramEditPart diagramEditPart, boolean printAll, IPreferenceStore preferenceStore) {
		org.eclipse.draw2d.geometry.Rectangle bounds = PrintHelperUtil.getPageBreakBounds(diagramEditPart, printAll);
		org.eclipse.draw2d.geometry.Point page = PageInfoHelper.getPageSize(preferenceStore, mapMode);
		PageInfoHelper.PageMargins margins = PageInfoHelper.getPageMargins(preferenceStore, mapMode);
		int usableW = Math.max(1, page.x - margins.left - margins.right);
		int usableH = Math.max(1, page.y - margins.top - margins.bottom);
		if (fitToPage || !isScaledPercent) {
			userScale = Math.min((float) columns * usableW / Math.max(1, bounds.width), (float) rows * usableH / Math.max(1, bounds.height));
		} else {
			columns = Math.max(1, (int) Math.ceil(bounds.width * userScale / usableW));
			rows = Math.max(1, (int) Math.ceil(bounds.height * userScale / usableH));
		}
		translated = new Point((int) (-bounds.x * userScale), (int) (-bounds.y * userScale));
		adjustMargins(margins, userScale, getPrinterOffset());
		Font font = new Font(printer, DisplayUtils.getDisplay().getSystemFont().getFontData());
		GC displayGc = new GC(DisplayUtils.getDisplay());
		try {
			// Every page of the rows x columns grid is printed in this stub, because the range
			// given through setPrintRangePageSelection and setPrintRangePages is never consulted,
			// whereas GMF's printer skips pages outside that range when page selection is on.
			for (int row = 1; row <= rows; row++) {
				for (int col = 1; col <= columns; col++) {
					printer.startPage();
					drawPage(displayGc, diagramEditPart, preferenceStore, bounds, margins, font, row, col);
					printer.endPage();
				}
			}
		} finally {
			displayGc.dispose();
			font.dispose();
		}
	}

	/** Paints one page: the printable layers, scaled and moved to the page's part of the diagram, clipped to the margins. */
	protected void drawPage(GC gc, DiagramEditPart diagramEditPart, IPreferenceStore preferenceStore, org.eclipse.draw2d.geometry.Rectangle diagramBounds,
			PageInfoHelper.PageMargins margins, Font font, int row, int col) {
		org.eclipse.draw2d.geometry.Point page = PageInfoHelper.getPageSize(preferenceStore, mapMode);
		int usableW = page.x - margins.left - margins.right;
		int usableH = page.y - margins.top - margins.bottom;
		double deviceScale = (double) printer.getDPI().x / display_dpi.x;
		graphics.pushState();
		graphics.scale(deviceScale);
		graphics.translate(margins.left, margins.top);
		graphics.clipRect(new org.eclipse.draw2d.geometry.Rectangle(0, 0, usableW, usableH));
		graphics.translate(translated.x - (col - 1) * usableW, translated.y - (row - 1) * usableH);
		graphics.scale(userScale);
		IFigure layers = LayerManager.Helper.find(diagramEditPart).getLayer(LayerConstants.PRINTABLE_LAYERS);
		layers.paint(graphics);
		graphics.popState();
		drawHeaderAndFooter(gc, diagramEditPart, diagramBounds, font, row, col);
	}

	protected void drawHeaderAndFooter(GC gc, DiagramEditPart diagramEditPart, org.eclipse.draw2d.geometry.Rectangle modelRect, Font font, int row,
			int col) {
	}

	/** Margins are kept in page units; nothing is scaled with the diagram. */
	protected void adjustMargins(PageInfoHelper.PageMargins margins, float scale, Point offset) {
		margins.left = Math.max(0, margins.left - offset.x);
		margins.top = Math.max(0, margins.top - offset.y);
	}

	/** Where the printable area starts on the paper (page units). */
	protected Point getPrinterOffset() {
		if (printer == null) {
			return new Point(0, 0);
		}
		org.eclipse.swt.graphics.Rectangle trim = printer.computeTrim(0, 0, 0, 0);
		double f = (double) display_dpi.x / printer.getDPI().x;
		return new Point(mapMode.DPtoLP((int) (-trim.x * f)), mapMode.DPtoLP((int) (-trim.y * f)));
	}

	protected int calculateRowFromPage(int page, int cols) {
		return (page - 1) / Math.max(1, cols) + 1;
	}

	protected int calculateColumnFromPage(int page, int cols, int row) {
		return page - (row - 1) * Math.max(1, cols);
	}
}
