package com.dradalia.treeagepro.ui.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageInfoHelper;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.printing.internal.l10n.DiagramUIPrintingMessages;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Print preview window of the print wizard. Subclasses lay the pages out (prepareImages) and draw one
 * page (drawPage, or makeImage for pages kept as ready images in imageList). The window shows
 * columns x rows of pages at a time, starting at page row userY, with a zoom percentage, up/down
 * buttons to move through the page rows, and print and close buttons.
 */
public class CustomPrintPreviewHelper {

	private static final int DEFAULT_IMAGE_WIDTH = 250;

	protected Shell shell;

	protected Composite composite;

	/** The zoom as a fraction: 1 for 100%. */
	protected float userScale = 1f;

	/** First page row shown. */
	protected int userY;

	/** Pages laid out as ready images, for subclasses that keep them. */
	protected List<Image> imageList;

	private final List<Image> pageImages = new ArrayList<>();

	private int percentScaling = -1;

	private int numberOfRowsToDisplay = 1;

	private int numberOfColumnsToDisplay = 1;

	private DiagramEditPart diagramEditPart;

	private Button upButton;

	private Button downButton;

	public void doPrintPreview(IPrintActionHelper printActionHelper) {
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (!(editor instanceof IDiagramWorkbenchPart part) || part.getDiagramEditPart() == null) {
			return;
		}
		diagramEditPart = part.getDiagramEditPart();
		userY = 0;
		percentScaling = getDefaultZoomLevel();
		userScale = percentScaling / 100f;

		shell = new Shell(editor.getSite().getShell(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(DiagramUIPrintingMessages.PrintPreview_Title);
		shell.setLayout(new GridLayout(1, false));
		Composite bar = new Composite(shell, SWT.NONE);
		bar.setLayout(new RowLayout());
		Button print = new Button(bar, SWT.PUSH);
		print.setText(DiagramUIPrintingMessages.PrintPreview_PrintToolItem);
		print.addListener(SWT.Selection, e -> {
			shell.close();
			printActionHelper.printWithoutPrintPreview(editor);
		});
		upButton = new Button(bar, SWT.ARROW | SWT.UP);
		upButton.addListener(SWT.Selection, e -> scrollRows(-1));
		downButton = new Button(bar, SWT.ARROW | SWT.DOWN);
		downButton.addListener(SWT.Selection, e -> scrollRows(1));
		new Label(bar, SWT.NONE).setText("%");
		Spinner zoom = new Spinner(bar, SWT.BORDER);
		zoom.setValues(percentScaling, 10, 1000, 0, 10, 50);
		zoom.addListener(SWT.Selection, e -> setPercentScaling(zoom.getSelection()));
		Spinner columns = new Spinner(bar, SWT.BORDER);
		columns.setValues(numberOfColumnsToDisplay, 1, 10, 0, 1, 1);
		Spinner rows = new Spinner(bar, SWT.BORDER);
		rows.setValues(numberOfRowsToDisplay, 1, 10, 0, 1, 1);
		columns.addListener(SWT.Selection, e -> setFitToPage(columns.getSelection(), rows.getSelection()));
		rows.addListener(SWT.Selection, e -> setFitToPage(columns.getSelection(), rows.getSelection()));
		Button close = new Button(bar, SWT.PUSH);
		close.setText(DiagramUIPrintingMessages.PrintPreview_CloseToolItem);
		close.addListener(SWT.Selection, e -> shell.close());

		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		shell.setSize(900, 700);
		shell.open();
		refreshComposite();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		dispose();
	}

	/** The zoom percentage the preview opens with. */
	protected int getDefaultZoomLevel() {
		return 100;
	}

	/**
	 * Sets the zoom percentage; the pages are laid out again for the new scale.
	 *
	 * @return whether the zoom changed
	 */
	public boolean setPercentScaling(int value) {
		if (value == percentScaling || value <= 0) {
			return false;
		}
		percentScaling = value;
		userScale = value / 100f;
		resetData();
		refreshComposite();
		return true;
	}

	/** Shows the given numbers of page columns and rows at a time. */
	public void setFitToPage(int columns, int rows) {
		numberOfColumnsToDisplay = Math.max(1, columns);
		numberOfRowsToDisplay = Math.max(1, rows);
		refreshComposite();
	}

	protected int getNumberOfRowsToDisplay() {
		return numberOfRowsToDisplay;
	}

	protected int getNumberOfColumnsToDisplay() {
		return numberOfColumnsToDisplay;
	}

	/** All page rows there are to move through. */
	protected int getTotalNumberOfRows() {
		return numberOfRowsToDisplay;
	}

	protected int getTotalNumberOfColumns() {
		return numberOfColumnsToDisplay;
	}

	/** Lays the pages out before they are shown, for page images of the given size. */
	protected void prepareImages(float scale, int maxDrawWidth, int maxDrawHeight) {
	}

	/**
	 * Draws page (row, col) of the shown rows on graphics that show the page's logical units at their device size; zoom maps
	 * those device pixels to image pixels.
	 */
	protected void drawPage(Graphics graphics, GC gc, float zoom, int row, int col, Supplier<?> data) {
	}

	/** The image of page (row, col) of the shown rows: a white page that drawPage draws on. */
	protected Image makeImage(int width, int height, int row, int col, float scale, Supplier<?> imageData) {
		Image image = new Image(shell.getDisplay(), width, height);
		GC gc = new GC(image);
		SWTGraphics graphics = new SWTGraphics(gc);
		MapModeGraphics mapped = new MapModeGraphics(graphics, getMapMode());
		try {
			graphics.setBackgroundColor(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			graphics.fillRectangle(0, 0, width, height);
			Point page = getRawPageSize();
			float zoom = width / Math.max(1f, getMapMode().LPtoDP(page.x) * userScale);
			drawPage(mapped, gc, zoom, row, col, imageData);
		} finally {
			mapped.dispose();
			graphics.dispose();
			gc.dispose();
		}
		return image;
	}

	protected DiagramEditPart getDiagramEditPart() {
		return diagramEditPart;
	}

	protected IMapMode getMapMode() {
		return diagramEditPart == null ? MapModeUtil.getMapMode() : diagramEditPart.getMapMode();
	}

	protected PageInfoHelper.PageMargins getPageMargins() {
		return PageInfoHelper.getPageMargins(getPreferenceStore(), getMapMode());
	}

	private IPreferenceStore getPreferenceStore() {
		return diagramEditPart != null && diagramEditPart.getViewer() instanceof DiagramGraphicalViewer viewer
				? viewer.getWorkspaceViewerPreferenceStore() : new PreferenceStore();
	}

	private Point getRawPageSize() {
		return PageInfoHelper.getPageSize(getPreferenceStore(), false, getMapMode());
	}

	private void scrollRows(int delta) {
		userY += delta;
		refreshComposite();
	}

	/** Lays the pages out if needed and shows the current rows of them. */
	protected void refreshComposite() {
		if (composite == null || composite.isDisposed()) {
			return;
		}
		disposeImages();
		for (org.eclipse.swt.widgets.Control child : composite.getChildren()) {
			child.dispose();
		}
		int columns = getNumberOfColumnsToDisplay();
		int rows = getNumberOfRowsToDisplay();
		int clientWidth = composite.getClientArea().width;
		int width = clientWidth > 0 ? Math.max(50, clientWidth / columns - 10) : DEFAULT_IMAGE_WIDTH;
		Point page = getRawPageSize();
		int height = Math.max(1, width * page.y / Math.max(1, page.x));
		prepareImages(userScale, width, height);
		userY = Math.max(0, Math.min(userY, getTotalNumberOfRows() - rows));
		composite.setLayout(new GridLayout(columns, true));
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				Label label = new Label(composite, SWT.BORDER);
				Image image = makeImage(width, height, row, col, userScale, null);
				if (image != null) {
					label.setImage(image);
					if (imageList == null || !imageList.contains(image)) {
						pageImages.add(image);
					}
				}
			}
		}
		upButton.setEnabled(userY > 0);
		downButton.setEnabled(userY + rows < getTotalNumberOfRows());
		composite.layout(true);
	}

	/** Releases the page images shown and those kept in imageList. */
	protected void disposeImages() {
		pageImages.forEach(Image::dispose);
		pageImages.clear();
		if (imageList != null) {
			imageList.stream().filter(i -> i != null && !i.isDisposed()).forEach(Image::dispose);
			imageList = null;
		}
	}

	/** Drops the layout so that the next refresh makes it again. */
	protected void resetData() {
		disposeImages();
	}

	protected void dispose() {
		disposeImages();
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}
}
