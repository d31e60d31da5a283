/*
 * Prints the active tree diagram on an SWT printer, using the page breakdown chosen in the print
 * preferences. run creates one GC and a map-mode printer Graphics, then lets prepareImages compute
 * per-page part lists and a fit scale into shared fields, then printPages drives startPage/endPage
 * around drawing each page. Page-indexed methods read the precomputed editPartPages, while the
 * collapsed methods receive part lists through helper callbacks and print each one as it arrives.
 * All drawing ends in the static commonPaint, which centres, clips, scales and translates before
 * painting tree-node and expected-value figures.
 */
package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.WaitDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.PrintWizardPreferences;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper.PageMargins;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.PrinterGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The class that performs an actual printing task.
 */
public class PrintWizardPrinter implements Runnable {

	private final Printer printer;
	/**
	 * Created in run and disposed in its finally block, so gc and graphics are only usable during
	 * run.
	 */
	private GC gc;
	private Graphics graphics;
	/**
	 * Scale level as a fraction, e.g. a level of 150 becomes 1.5.
	 */
	private double userScale = 1;
	private final PrintWizardPreferences printPreferences;
	/**
	 * Fit scale for the current pages, written by prepareImages or by the helper's scale callback,
	 * and read when each page is painted.
	 */
	private double rowColUserScale;
	/**
	 * One entry per printed page, pairing the parts on that page with their bounds; only filled
	 * for the page-indexed breakdown methods.
	 */
	private List<Pair<List<GraphicalEditPart>, Rectangle>> editPartPages;

	public PrintWizardPrinter(Printer printer, PrintWizardPreferences printPreferences) {
		this.printer = printer;
		this.printPreferences = printPreferences;
		userScale = (printPreferences.getScaleLevel() / 100F);
	}

	public void run() {
		try {
			// The page size is already multiplied by userScale.
			Point pageSize = getPageSize();

			gc = new GC(printer);
			gc.setAdvanced(true);
			gc.setAntialias(SWT.ON);
			gc.setTextAntialias(SWT.ON);

			graphics = createMapModeGraphics(createPrinterGraphics(new SWTGraphics(gc)));
			// Maps display pixels to printer dots and undoes the user scale, e.g. 600 dpi over 96
			// dpi is 6.25, and divided by 1.5 gives about 4.17.
			graphics.scale(computePrinterDisplayScale() / userScale);
			graphics.setAntialias(SWT.ON);
			graphics.setTextAntialias(SWT.ON);
			// The state pushed here is popped only after the job ends, so per-page push/pop pairs
			// start from this base state.
			graphics.pushState();

			// Must run before printPages, because the page-indexed methods draw from editPartPages
			// and rowColUserScale set here.
			waitDialog(() -> prepareImages(1, getImageWidth(pageSize), getImageHeight(pageSize)));

			printer.startJob("Print/Export Wizard Print Job");
			printPages();
			printer.endJob();
			graphics.popState();
		} catch (final Exception error) {
			LoggingUtil.getLog().error("", error);
		} finally {
			// Graphics is disposed before the GC it wraps.
			if (graphics != null) {
				graphics.dispose();
			}
			if (gc != null && !gc.isDisposed()) {
				gc.dispose();
			}
		}
		dispose();
	}

	private void waitDialog(Runnable runnable) {
		try {
			// done is called in finally so the dialog's monitor completes even when the work
			// throws; any Throwable is logged and the caller carries on.
			WaitDialog.run("Laying out the tree", mon -> {
				try {
					runnable.run();
				} finally {
					mon.done();
				}
			}, getShell());
		} catch (Throwable f) {
			LoggingUtil.getLog().error("", f);
		}
	}

	private void printPages() {
		Point pageSize = getPageSize();

		switch (printPreferences.getBreakDownMethod()) {
		case FITTOPAGE:
		case DEC_AND_STRATEGIES:
		case SEP_MARKOV:
		case METHOD1:
			for (int i = 0; i < getNumberOfPages(); i++) {
				printer.startPage();
				drawPage(i, pageSize);
				printer.endPage();
			}
			break;
		case COLLAPSED_BREAKS:
			// Uses the unadjusted page size, while METHOD2 below passes the size reduced by
			// margins; each list handed to the consumer becomes one printed page.
			PrintWizardHelper.createImageListCustomBreaks(pageSize, new PrintWizardHelper.CollapseHelper(), x -> rowColUserScale = x, list -> printPage2(pageSize, () -> list));
			break;
		case METHOD2:
			PrintWizardHelper.CollapseHelper c = new PrintWizardHelper.CollapseHelper();
			PrintWizardHelper.createImagesList(adjustByMargins(pageSize), c, d -> rowColUserScale = d, list -> printPage2(pageSize, () -> list));
			break;
		default:
			break;
		}
	}

	/**
	 * Breakdown methods not listed here leave editPartPages and rowColUserScale untouched, and
	 * those pages are built later in printPages.
	 */
	protected void prepareImages(float origZoom, int imageWidth, int imageHeight) {
		Point pageSize = adjustByMargins(getPageSize());
		switch (printPreferences.getBreakDownMethod()) {
			case FITTOPAGE:
				editPartPages = PrintWizardHelper.createOnePageList();
				rowColUserScale = PrintWizardHelper
						.getBestUserScale(editPartPages.stream().map(Pair::right).collect(Collectors.toList()), pageSize);
				break;
			case DEC_AND_STRATEGIES:
				editPartPages = PrintWizardHelper.createDecWithStrategiesPages();
				rowColUserScale = PrintWizardHelper
						.getBestUserScale(editPartPages.stream().map(Pair::right).collect(Collectors.toList()), pageSize);
				break;
			case SEP_MARKOV:
				editPartPages = PrintWizardHelper.createSeparateMarkovPages();
				rowColUserScale = PrintWizardHelper
						.getBestUserScale(editPartPages.stream().map(Pair::right).collect(Collectors.toList()), pageSize);
				break;
			case METHOD1:
				editPartPages = PrintWizardHelper.createPagesList(pageSize);
				rowColUserScale = PrintWizardHelper
						.getBestUserScale(editPartPages.stream().map(Pair::right).collect(Collectors.toList()), pageSize);
				break;
			default:
				break;
		}
	}

	private void drawPage(int index, Point pageSize) {
		switch (printPreferences.getBreakDownMethod()) {
		case FITTOPAGE:
		case DEC_AND_STRATEGIES:
		case SEP_MARKOV:
		case METHOD1:
			internalDrawPage(graphics, index, pageSize, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws directly to the printer page and produces no image, hence the empty result.
	 */
	private Optional<Image> printPage2(Point pageSize, Supplier<List<TreeNodeEditPart>> list) {
		printer.startPage();
		waitDialog(() -> internalDrawPage(graphics, 0, pageSize, list));
		printer.endPage();
		return Optional.empty();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void internalDrawPage(Graphics pageGraphics, int index, Point pageSize, Supplier<List<TreeNodeEditPart>> list) {
		switch (printPreferences.getBreakDownMethod()) {
		case FITTOPAGE:
		case DEC_AND_STRATEGIES:
		case SEP_MARKOV:
		case METHOD1:
			Pair<List<GraphicalEditPart>, Rectangle> pair = editPartPages.get(index);
			paint(pageGraphics, gc, pair.left(), pair.right(), pageSize, true, rowColUserScale);
			break;
		case COLLAPSED_BREAKS:
		case METHOD2:
			// Bounds are computed from the supplied list itself, since these pages have no
			// precomputed rectangle.
			Rectangle rect = PrintWizardHelper.calculateTreeNodeEditPartsRect(list.get(), 0);
			// The raw cast reuses the tree-node list as a GraphicalEditPart list without copying.
			paint(pageGraphics, gc, (List<GraphicalEditPart>) (List) list.get(), rect, pageSize, true, rowColUserScale);
			break;
		default:
			break;
		}
	}

	private void paint(Graphics printGraphics, GC gc, List<GraphicalEditPart> notExExternal, Rectangle rect, Point pageSize,
			boolean jobPrinting, double rowColUserScale) {

		commonPaint(getShell(), getDiagramEditPart(), printGraphics, gc, notExExternal, rect, getPageMargins(), pageSize,
				jobPrinting, rowColUserScale, userScale, this.rowColUserScale, false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void commonPaint(Shell shell, DiagramEditPart dep, Graphics printGraphics, GC gc, List<GraphicalEditPart> notExExternal,
			Rectangle listBounds, PageMargins pageMargins, Point pageSize, boolean jobPrinting, double zoom, double userScale,
			double rowColUserScale,  boolean drawFrames) {
		printGraphics.pushState();

		// Page size in diagram units at the fit scale, e.g. 1000 at 0.5 gives 2000.
		int pageWidthInPoint = (int) (pageSize.x / rowColUserScale);
		int pageHeightInPoint = (int) (pageSize.y / rowColUserScale);

		// When printing a job the parts are centred: width 2000, bounds 1200 wide at x 100 gives a
		// centre offset of 400 and a translation of -100 + 400 = 300.
		int polCenteredX = !jobPrinting ? 0 : pageWidthInPoint / 2 - listBounds.width / 2;
		int polCenteredY = !jobPrinting ? 0 : pageHeightInPoint / 2 - listBounds.height / 2;
		int polTranslationX = -listBounds.x + polCenteredX;
		int polTranslationY = -listBounds.y + polCenteredY;

		// Printable area inside the margins, with margins scaled by userScale like the page size.
		Rectangle clientArea = new Rectangle((int) (pageMargins.left * userScale), (int) (pageMargins.top * userScale),
				(int) (pageSize.x - (pageMargins.right + pageMargins.left) * userScale),
				(int) (pageSize.y - (pageMargins.bottom + pageMargins.top) * userScale)).scale(zoom / rowColUserScale);

		IFigure printable = dep.getLayer(LayerConstants.PRINTABLE_LAYERS);

		if (drawFrames) {
			paintRectangle(clientArea, printGraphics, gc, shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}

		// Clipping happens before scale and translate, so the clip is in page coordinates while
		// the figures are painted in translated diagram coordinates.
		printGraphics.clipRect(clientArea);
		printGraphics.scale(zoom);
		printGraphics.translate(polTranslationX, polTranslationY);

		paintParts(PrintWizardHelper.addExpectedValues((List) notExExternal), printGraphics, printable);

		if (drawFrames) {
			paintRectangle(listBounds, printGraphics, gc, shell.getDisplay().getSystemColor(SWT.COLOR_CYAN));
		}

		// Restores the state pushed at the start so the next page starts unscaled and unclipped.
		printGraphics.popState();
	}

	private Shell getShell() {
		return PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}

	private DiagramEditPart getDiagramEditPart() {
		return EditorsUtil.getActiveTreeDocumentEditPart();
	}

	private static void paintParts(List<? extends GraphicalEditPart> list, Graphics printGraphics, IFigure printable) {
		// Only tree nodes and expected-value parts are painted, and invisible figures are skipped.
		list.stream().filter(f -> f instanceof TreeNodeEditPart || f instanceof ExpectedValueEditPart).forEach(part -> {
			IFigure figure = part.getFigure();
			if (figure.isVisible()) {
				// Each figure paints inside its own saved state, so colour or clip changes from
				// one figure do not carry into the next.
				printGraphics.pushState();
				figure.paint(printGraphics);
				printGraphics.popState();
			}
		});
	}

	private static void paintRectangle(Rectangle rect, Graphics printGraphics, GC gc, Color color) {
		printGraphics.pushState();

		printGraphics.setForegroundColor(color);
		printGraphics.drawRectangle(rect);

		printGraphics.popState();
	}

	private int getImageWidth(Point pageSize) {
		return printer.getBounds().width;
	}

	private int getImageHeight(final Point pageSize) {
		return printer.getBounds().height;
	}

	private Point getPageSize() {
		return PageInfoHelper.getPageSize(getPreferences(), false, getMapMode()).getScaled(userScale);
	}

	private Point adjustByMargins(Point pageSize) {
		return pageSize.getTranslated(getMarginsOffset(getPageMargins()));
	}

	/**
	 * Negative offset that shrinks the page by both margins, e.g. left 50 and right 50 at scale
	 * 1.5 gives -150.
	 */
	private Point getMarginsOffset(PageMargins pageMargins) {
		return new Point(-pageMargins.left - pageMargins.right, -pageMargins.top - pageMargins.bottom).scale(userScale);
	}

	private int getNumberOfPages() {
		// Returns 0 before prepareImages has filled the list, so the page loop prints nothing.
		if (editPartPages != null) {
			return editPartPages.size();
		}
		return 0;
	}

	private IPreferenceStore getPreferences() {
		return ((DiagramGraphicalViewer) EditorsUtil.getActiveTreeDocumentEditPart().getViewer()).getWorkspaceViewerPreferenceStore();
	}

	private PageMargins getPageMargins() {
		// Auto-scalable printers get default-constructed margins instead of the workspace
		// page-setup margins.
		return printer.isAutoScalable() ? new PageMargins() : PageInfoHelper.getPageMargins(getPreferences(), getMapMode());
	}

	private float computePrinterDisplayScale() {
		return ((float) printer.getDPI().x) / getDisplayDPI().x;
	}

	private org.eclipse.swt.graphics.Point getDisplayDPI() {
		return Display.getCurrent().getDPI();
	}

	protected PrinterGraphics createPrinterGraphics(Graphics g) {
		return new PrinterGraphics(g, printer, true);
	}

	protected MapModeGraphics createMapModeGraphics(Graphics g) {
		return new MapModeGraphics(g, getMapMode());
	}

	public IMapMode getMapMode() {
		return MapModeUtil.getMapMode();
	}

	private void dispose() {
	}
}
